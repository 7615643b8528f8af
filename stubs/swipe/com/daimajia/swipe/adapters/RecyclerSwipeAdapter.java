/*
 * Stand-in for the swipe-row library's adapter, which no registry here serves. Its item manager
 * keeps at most one row open and closes a row when it is bound again.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public class ItemManager {

        private final Set<SwipeLayout> layouts = new HashSet<>();

        public void bindView(View view, int position) {
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            layouts.add(layout);
            layout.close();
            layout.setOnOpenListener(new SwipeLayout.OnOpenListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    for (SwipeLayout other : layouts) {
                        if (other != opened) other.close();
                    }
                }
            });
        }

        public void closeAllItems() {
            for (SwipeLayout layout : layouts) layout.close();
        }
    }
}
