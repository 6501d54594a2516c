// Stand-in for the unserved admobadapter library: com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper.
package com.clockbyte.admobadapter.expressads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

/**
 * With no ads to place, shows the wrapped adapter's rows unchanged: counts, view types, creation
 * and binding are the wrapped adapter's, and its change notifications are passed on.
 */
public class AdmobExpressRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter adapter;

    private AdmobExpressRecyclerAdapterWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    /**
     * The context is ignored in this stub; the library's builder uses it to create the ad views.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public int getItemCount() {
        // Counts only the wrapped adapter's rows; the admobadapter library adds ad rows among
        // them.
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    /**
     * Only the wrapped adapter counts; the ad settings are taken and left unused.
     */
    public static class Builder {

        private RecyclerView.Adapter adapter;

        /**
         * Ignored here, as are the other ad settings of this builder; the library uses them to
         * place ads in the list.
         */
        public Builder setLimitOfAds(int limitOfAds) {
            return this;
        }

        public Builder setFirstAdIndex(int firstAdIndex) {
            return this;
        }

        public Builder setNoOfDataBetweenAds(int noOfDataBetweenAds) {
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setSingleAdSize(AdSize adSize) {
            return this;
        }

        public Builder setSingleAdUnitId(String adUnitId) {
            return this;
        }

        public Builder setAdViewWrappingStrategy(AdViewWrappingStrategyBase strategy) {
            return this;
        }

        /**
         * Each call makes a new wrapper around the adapter set.
         */
        public AdmobExpressRecyclerAdapterWrapper build() {
            return new AdmobExpressRecyclerAdapterWrapper(adapter);
        }
    }
}
