/*
 * Names the SQLite tables and columns for policies, payment transactions and a policy-transaction
 * link table, and builds the CREATE TABLE statement for each of these three. Every created table
 * shares the top-level _id autoincrement key and a created_at DATETIME column. Column names are
 * grouped per table in nested Columns classes, and each CREATE string is built from those same
 * constants, so renaming a constant renames the column both in the schema and wherever else the
 * constant is used.
 */
package com.da.policymanager.constants;

public final class Schema {

    /**
     * _id is the primary key of each table created here; Android's CursorAdapter requires a column
     * of exactly this name.
     */
    public static final String KEY_ID               = "_id";
    /**
     * No default is declared, so this column stays NULL unless an insert supplies a value.
     */
    public static final String KEY_CREATED_AT       = "created_at";

    public static final class User {
        /**
         * Only a table name; no CREATE statement for it is defined here.
         */
        public static final String TABLE_USER       = "user";
    }

    public static final class Transaction {
        public static final String TABLE_TRANSACTION      = "transactions";

        public static final class Columns {
            /**
             * Shares the value policy_number with Policy.Columns, so both tables have a column of
             * that name and a join must qualify it by table.
             */
            public static final String POLICY_NUMBER           = "policy_number";
            public static final String AMOUNT_PAID             = "amount_paid";
            public static final String DATE_OF_PAYMENT         = "date_payment";
            public static final String PAYMENT_MODE            = "payment_mode";
            public static final String BANK_NAME               = "bank_name";
            public static final String CHEQUE_NUMBER           = "cheque_number";
        }

        /**
         * Columns are created in the order _id, policy_number, date_payment, amount_paid,
         * payment_mode, bank_name, cheque_number, created_at, which differs from the Columns
         * listing, so any read by column index must follow this order.
         */
        public static final String CREATE_TABLE_TRANSACTION = "CREATE TABLE " + TABLE_TRANSACTION + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.POLICY_NUMBER + " TEXT," +
                Columns.DATE_OF_PAYMENT+ " TEXT," +
                Columns.AMOUNT_PAID + " TEXT," +
                Columns.PAYMENT_MODE + " TEXT," +
                Columns.BANK_NAME + " TEXT," +
                Columns.CHEQUE_NUMBER + " TEXT," +
                KEY_CREATED_AT + " DATETIME" + ")";

    }



    public static final class Policy {
        public static final String TABLE_POLICY     = "policy";

        public static final class Columns {
            public static final String POLICY_NUMBER           = "policy_number";
            public static final String COMPANY_NAME            = "company";
            public static final String POLICY_HOLDER_NAME      = "policy_holder";
            public static final String NOMINEE_NAME            = "nominee";
            public static final String COMMENCEMENT_DATE       = "commencement_date";
            public static final String MATURITY_DATE           = "maturity_date";
            /**
             * The SQL column is named amount, not premium_amount.
             */
            public static final String PREMIUM_AMOUNT          = "amount";
            public static final String PREMIUM_PAYMENT_CYCLE   = "payment_cycle";
            public static final String PLAN_DETAIL             = "plan_detail";
            public static final String SUM_ASSURED             = "sum_assured";
            public static final String POLICY_TYPE             = "policy_type";
            public static final String POLICY_DETAIL           = "policy_detail";
            public static final String AGENT_DETAIL            = "agent_detail";
            public static final String IMAGES                  = "images";
            public static final String REMINDER_DATE           = "reminder";
            public static final String LAST_TRANSACTION_DATE   = "last_date";
            public static final String LAST_TRANSACTION_PAYMENT= "last_payment";
        }

        /**
         * Expands to "CREATE TABLE policy(_id INTEGER PRIMARY KEY AUTOINCREMENT,policy_number
         * TEXT," and so on through "last_payment TEXT,created_at DATETIME)"; every data column,
         * dates and money included, is TEXT.
         */
        public static final String CREATE_TABLE_POLICY = "CREATE TABLE " + TABLE_POLICY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                Columns.POLICY_NUMBER + " TEXT," +
                                                Columns.COMPANY_NAME + " TEXT," +
                                                Columns.POLICY_HOLDER_NAME + " TEXT," +
                                                Columns.NOMINEE_NAME + " TEXT," +
                                                Columns.COMMENCEMENT_DATE + " TEXT," +
                                                Columns.MATURITY_DATE + " TEXT," +
                                                Columns.PREMIUM_AMOUNT + " TEXT," +
                                                Columns.PREMIUM_PAYMENT_CYCLE + " TEXT," +
                                                Columns.PLAN_DETAIL + " TEXT," +
                                                Columns.SUM_ASSURED + " TEXT," +
                                                Columns.POLICY_TYPE + " TEXT," +
                                                Columns.POLICY_DETAIL + " TEXT," +
                                                Columns.AGENT_DETAIL + " TEXT," +
                                                Columns.IMAGES + " TEXT," +
                                                Columns.REMINDER_DATE + " TEXT," +
                                                Columns.LAST_TRANSACTION_DATE + " TEXT," +
                                                Columns.LAST_TRANSACTION_PAYMENT + " TEXT," +
                                                KEY_CREATED_AT + " DATETIME" + ")";

    }

    /**
     * Each row pairs one policy row id with one transaction row id, and any number of rows may
     * share either id; no foreign key or uniqueness constraint is declared, so SQLite does not
     * reject duplicate pairs or ids with no matching row.
     */
    public static final class PTMapper {

        public static final String TABLE_PT_MAPPER  = "pt_mapper";

        public static final class Columns {
            public static final String POLICY_ID                = "policy_id";
            public static final String TRANSACTION_ID           = "transaction_id";

        }

        /**
         * Both ids are INTEGER to match the _id keys of the policy and transactions tables.
         */
        public static final String CREATE_TABLE_PT_MAPPER = "CREATE TABLE " + TABLE_PT_MAPPER + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.POLICY_ID +" INTEGER," +
                Columns.TRANSACTION_ID + " INTEGER," +
                KEY_CREATED_AT + " DATETIME" + ")";


    }

}
