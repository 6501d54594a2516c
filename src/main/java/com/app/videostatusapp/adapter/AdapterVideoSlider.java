/*
 * Shows a video list in a RecyclerView, optionally topped by an auto-scrolling image slider
 * header. When the slider list has entries, adapter position 0 is the header and every later
 * position maps to list index position - 1; getItemCount, getItem, getPosition and
 * isPositionHeader all apply this same shift. getItemViewType picks a header, ad or video row for
 * each position, onCreateViewHolder builds a RecyclerViewWraper inflated for that type, and bind
 * fills it. The header row stores its views in the adapter's own viewPager and indicator fields,
 * which the page listener and arrow buttons then drive. Row taps reach the listener set through
 * setOnClickListenerItem as list indexes.
 */
package com.app.videostatusapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.CategoryListing;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.InfinitePagerAdapter;
import com.app.videostatusapp.utility.InfiniteViewPager;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.app.videostatusapp.utility.ViewWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterVideoSlider extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type numbers returned by getItemViewType; TYPE_ADS must also equal the view type stored
     * on a ModelVideo for that entry to render as a banner ad row.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ADS = 4;
    public static final int TYPE_OUR_ADS = 5;
    /**
     * Replaced with a new adapter over the slider list on every header bind.
     */
    public HomeSlidingImageAdapter slidingImage_adapter;
    /**
     * Header widgets, assigned when a TYPE_HEADER row is constructed and shared with the page and
     * arrow listeners; they stay null until such a row exists.
     */
    public InfiniteViewPager viewPager;
    public DotIndicator indicator;
    /**
     * list holds the video rows; slider holds the header pages, and whether slider is null or
     * empty decides if a header row exists at all.
     */
    private ArrayList<ModelVideo> list;
    private ArrayList<ModelVideo> slider;
    public String headerTitle;
    /**
     * Type for ordinary video rows; onBindViewHolder binds only this type and TYPE_HEADER.
     */
    public static final int VIEW_TYPE_ITEM_LIST = 2;
    private static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_LOADING = 1;
    private OnClickListenerItem onClickListenerItem;
    private Context context;
    private DatabaseHandler db;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    /**
     * Maps a video's language id to the name shown on its row; loaded once in the constructor.
     */
    private HashMap<String, String> languagesHashMap;
    int itemWidth;

    /**
     * Converts an adapter position to a list element, skipping the header slot; for example, with
     * a non-empty slider, position 3 returns list.get(2). Callers check isPositionHeader first,
     * because position 0 with a header would ask for index -1.
     */
    private ModelVideo getItem(int position) {
        if (slider != null && slider.size() > 0) {
            return list.get(position - 1);
        } else {
            return list.get(position);
        }

    }

    /**
     * Same shift as getItem but returns the index itself, so click callbacks report list indexes
     * rather than adapter positions.
     */
    private int getPosition(int position) {
        if (slider != null && slider.size() > 0) {
            return position - 1;
        } else {
            return position;
        }
    }

    public AdapterVideoSlider(Context context, ArrayList<ModelVideo> list, ArrayList<ModelVideo> slider, String headerTitle) {
        this.context = context;
        this.list = list;
        this.slider = slider;
        this.headerTitle = headerTitle;
        db = new DatabaseHandler(context);
        // The context is cast to Activity to read the display size, so this adapter must be built
        // with an Activity context or the constructor throws ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Row width in pixels: the screen width less the pixel size Utility gives for 22 dp.
        itemWidth = displaymetrics.widthPixels - Utility.convertDpToPixel(22, context);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
        languagesHashMap = Utility.getLanguageHashMap(context);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when slider has entries; for example, 5 videos plus any
        // slider pages gives a count of 6.
        if (slider != null && slider.size() > 0) {
            return list.size() + 1;
        } else if (list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so getItem is never called for position 0 while a header
        // exists.
        if (isPositionHeader(position))
            return TYPE_HEADER;
        // A null list entry becomes TYPE_OUR_ADS, an entry whose own view type equals TYPE_ADS
        // becomes a banner ad row, and any other entry is a normal video row; getItem runs twice
        // here, and the null test guards the second call.
        return getItem(position) == null ?
                TYPE_OUR_ADS : (getItem(position).getViewType()) == TYPE_ADS ? TYPE_ADS : VIEW_TYPE_ITEM_LIST;
    }

    private boolean isPositionHeader(int position) {
        // True only for position 0, and only when slider has entries.
        return slider != null && slider.size() > 0 && position == 0 ? true : false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always wraps a RecyclerViewWraper.
        RecyclerViewWraper itemView = (RecyclerViewWraper) holder.itemView;
        // Ad rows are not bound here, because their banner is requested once when the view is
        // constructed.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM_LIST) {

            itemView.bind(position);
        } else if (holder.getItemViewType() == TYPE_HEADER) {
            itemView.bind(position);
        }
    }

    @Override
    public ViewWrapper<RecyclerViewWraper> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is built for its view type; the ViewWrapper holder only carries it.
        return new ViewWrapper<>(new RecyclerViewWraper(this, context, viewType));
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    /**
     * Item Click Listener
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }

    /**
     * FrameLayout that inflates one of several layouts depending on viewType and keeps the child
     * views that layout needs. Fields not used by that layout stay null, so bind must only touch
     * the fields of the matching type.
     */
    class RecyclerViewWraper extends FrameLayout {

        final AdapterVideoSlider parentAdapter;

        public RecyclerViewWraper(AdapterVideoSlider parentAdapter, Context context, int viewType) {
            super(context);
            this.parentAdapter = parentAdapter;
            if (viewType == VIEW_TYPE_LOADING) {
                inflate(context, R.layout.item_loading, this);
            } else if (viewType == VIEW_TYPE_ITEM_LIST) {
                inflate(context, R.layout.list_item_video_new, this);
                // Children are looked up once at construction, so bind does not search the tree on
                // every recycle.
                thumbHolder = findViewById(R.id.layoutVideoThumbImgHolder);
                thumbImage = (ImageView) findViewById(R.id.imgThumbVideo);
                titleText = (TextView) findViewById(R.id.txtVideoTitle);
                languageText = (TextView) findViewById(R.id.txtVideoLanguage);
                itemClickArea = findViewById(R.id.layoutItemClicked);
                deleteImage = (ImageView) findViewById(R.id.imgDeleteVideo);
                shareImage = (ImageView) findViewById(R.id.imgShareWhatsappListItem);
                videoOfTheDayLayout = findViewById(R.id.layoutVideoOfTheDay);
            } else if (viewType == VIEW_TYPE_HEADER) {

            } else if (viewType == TYPE_HEADER) {
                inflate(context, R.layout.header_slider, this);
                // These assign the adapter's shared indicator and viewPager fields, so the most
                // recently constructed header row is the one the listeners control.
                indicator = (DotIndicator) findViewById(R.id.indicator);
                viewPager = (InfiniteViewPager) findViewById(R.id.pager_maibnrecyclerview_header);
                detailsTitle = (TextView) findViewById(R.id.txtVideoTitleDetails);
                headerTitleText = (TextView) findViewById(R.id.txt_headertitle);
                leftArrow = (ImageView) findViewById(R.id.imgLeft);
                rightArrow = (ImageView) findViewById(R.id.imgRight);
            } else if (viewType == TYPE_ADS) {
                inflate(context, R.layout.list_item_ads, this);
                // The banner is created, configured and requested here, once per view, rather than
                // in bind.
                String ads_id = context.getString(R.string.ads_banner);
                final FrameLayout adsContainer = (FrameLayout) findViewById(R.id.layoutAdsContaineradaptrer);
                AdView ad = new AdView(context);
                ad.removeAllViews();
                ad.setAdUnitId("" + ads_id);
                ad.setAdSize(AdSize.SMART_BANNER);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("5991851E4A7102CF370742AD44A825D9").build();
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(errorCode);
                        // Hides the container when no ad arrives so the row takes no visible
                        // space; it is shown again only when an ad loads.
                        adsContainer.setVisibility(GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        super.onAdLoaded();
                        adsContainer.setVisibility(VISIBLE);
                    }
                });
                ad.loadAd(adRequest);
                // Clears any earlier child before adding the new AdView, so the container holds a
                // single banner.
                adsContainer.removeAllViews();
                Log.e("FrameLayout", "" + adsContainer);
                adsContainer.addView(ad);
            }
        }

        /**
         * Fills the row for an adapter position. The branch is chosen by the adapter's
         * getItemViewType for that position, so it must agree with the type this view was inflated
         * for.
         */
        public void bind(int position) {
            if (getItemViewType(position) == TYPE_HEADER) {

                if (slider == null || slider.size() <= 0) {
                    {
                        indicator.setVisibility(GONE);
                        return;
                    }
                } else {
                    indicator.setVisibility(VISIBLE);
                    headerTitleText.setText("" + headerTitle);
                    // A fresh slider adapter is wrapped in InfinitePagerAdapter on every bind,
                    // init is called after setAdapter, and auto scroll starts with an interval of
                    // 10000.
                    slidingImage_adapter = new HomeSlidingImageAdapter(context, slider);
                    viewPager.setAdapter(new InfinitePagerAdapter(slidingImage_adapter));
                    viewPager.init();
                    indicator.setNumberOfItems(slider.size());
                    viewPager.setInterval(10000);
                    viewPager.startAutoScroll();
                    // Setting the offscreen limit to the slider size keeps every slider page
                    // instantiated.
                    viewPager.setOffscreenPageLimit(slider.size());
                    // Listeners are cleared before one is added, so rebinding the header does not
                    // stack duplicate PageChangeListeners.
                    viewPager.clearOnPageChangeListeners();
                    viewPager.addOnPageChangeListener(new PageChangeListener());
                    leftArrow.setOnClickListener(new PreviousPageClickListener());
                    rightArrow.setOnClickListener(new NextPageClickListener());
                }
            } else if (getItemViewType(position) == TYPE_ADS) {

            } else if (getItemViewType(position) == TYPE_OUR_ADS) {

            } else {
                // Video row; getItem applies the header offset.
                final ModelVideo video = getItem(position);
                deleteImage.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(parentAdapter.context));
                // Delete and share buttons are hidden on every bind, since rows are recycled.
                deleteImage.setVisibility(GONE);
                shareImage.setVisibility(GONE);
                // A null or empty thumbnail URL shows the placeholder.
                if (video.getThumbImage() != null && !video.getThumbImage().equals("")) {
                    Picasso.with(parentAdapter.context)
                            .load(video.getThumbImage())
                            .placeholder(R.drawable.placeholder)
                            .transform(Utility.roundCornerTransformation())
                            .into(thumbImage);
                } else {
                    // Cancels any pending Picasso load on this recycled ImageView, so an earlier
                    // row's image cannot arrive after the placeholder is set.
                    Picasso.with(parentAdapter.context).cancelRequest(thumbImage);
                    thumbImage.setImageResource(R.drawable.placeholder);
                }
                if (video.getTitle() != null) {
                    // Utility.getThreeWordTitle shortens the title before display.
                    titleText.setText(Utility.getThreeWordTitle(video.getTitle()));
                }
                // The language label shows only when the video has a language id and the map is
                // loaded; its text is the map's name for that id.
                if (video.getLanguage() != null && !video.getLanguage().equals("") && languagesHashMap != null && languagesHashMap.size() > 0) {
                    languageText.setVisibility(View.VISIBLE);
                    languageText.setText(languagesHashMap.get(video.getLanguage()));
                } else {
                    languageText.setVisibility(View.GONE);
                }
                // Tapping the label opens CategoryListing for that language id; for example, an id
                // mapped to Hindi gives the title "All Hindi Videos".
                languageText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (video.getLanguage() != null && !video.getLanguage().equals("")) {
                            Log.e("Language_id", video.getLanguage() + " ");
                            Intent intent = new Intent(context, CategoryListing.class);
                            intent.putExtra("language_id", "" + video.getLanguage());
                            intent.putExtra("extra_title", "All " + languagesHashMap.get(video.getLanguage()) + " Videos");
                            context.startActivity(intent);
                        }
                    }
                });
                // Set the hearted status
                if (video.isFav()) {
                    deleteImage.setImageResource(R.drawable.ic_fave_active);
                } else {
                    deleteImage.setImageResource(R.drawable.ic_fave);
                }
                // The whole item area reports the list index, which is position minus one when a
                // header exists, to the registered listener, if there is one.
                itemClickArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (parentAdapter.onClickListenerItem != null) {
                            parentAdapter.onClickListenerItem.onClickedItem(getPosition(position));
                        }
                    }
                });
            }
        }

        /**
         * Width is forced to MATCH_PARENT whatever the RecyclerView passes, so each row spans the
         * list.
         */
        public void setLayoutParams(FrameLayout.LayoutParams params) {
            params.width = LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }

        private View thumbHolder;
        private ImageView thumbImage;
        private TextView titleText;
        private TextView languageText;
        private View itemClickArea;
        private ImageView deleteImage;
        private ImageView shareImage;
        private View videoOfTheDayLayout;
        /**
         * Header row views; detailsTitle shows the current slide's title.
         */
        private TextView detailsTitle, headerTitleText;
        ImageView leftArrow;
        ImageView rightArrow;

        /**
         * Keeps the dot indicator and the title text in step with the pager's current item while
         * it scrolls.
         */
        class PageChangeListener implements ViewPager.OnPageChangeListener {

            @Override
            public void onPageScrollStateChanged(int state) {

            }


            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback and reads getCurrentItem rather than the pos
                // argument, so the indicator and title follow the current item.
                indicator.setSelectedItem(viewPager.getCurrentItem(), false);
                detailsTitle.setText("" + slider.get(viewPager.getCurrentItem()).getTitle());
            }

            @Override
            public void onPageSelected(int pos) {
            }
        }

        /**
         * Wraps from the first page to the last, otherwise steps back one page, animating the
         * move.
         */
        class PreviousPageClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(slider.size() - 1, true);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
                // Sets the auto-scroll interval again to 10000 after a manual move.
                viewPager.setInterval(10000);
            }
        }

        class NextPageClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Mirror of the previous button: from the last slider index it jumps to 0,
                // otherwise it steps forward one page.
                if (viewPager.getCurrentItem() == slider.size() - 1) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                viewPager.setInterval(10000);
            }
        }

    }

}
