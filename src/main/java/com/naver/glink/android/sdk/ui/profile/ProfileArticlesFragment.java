/*
 * Shows a profile's articles in a swipe-refreshable list whose header switches between written,
 * commented and liked articles, loading each list page by page from the server. The adapter holds
 * a mixed list: Integer markers for the header, empty and pending rows, and Article items. reload
 * resets the paging state and calls loadArticles, which builds a local or global request keyed by
 * the last shown article. The request callback appends results, advances page, stores the server
 * total for the selected type and refreshes the header counts. Scrolling near the bottom requests
 * further pages until page becomes NO_ID, and memberArticlesRequest stays non-null while a request
 * is pending so only one runs at a time.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.DisplayUtils;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.article.ArticleActivity;
import com.naver.glink.android.sdk.ui.articles.ArticleViewHolder;
import com.naver.glink.android.sdk.ui.fragment.BaseListFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.Tabs;
import com.naver.glink.android.sdk.ui.write.WriteIntervalService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProfileArticlesFragment extends BaseListFragment {

    public final static String TYPE_COMMENT = "C";
    public final static String TYPE_LIKE = "L";
    /**
     * Sent as the paging value when there is no cursor yet. getItemViewType also uses it to
     * classify a thumbnail article as deleted.
     */
    public final static int NO_ARTICLE_ID = -1;
    public final static String TYPE_WRITE = "W";
    /**
     * Assigned to page once the last page is reached; the scroll listener stops loading while page
     * equals it.
     */
    public final static int NO_ID = -1;
    /**
     * Passed as otherProfileId by the factory overload that takes no profile id.
     */
    public final static String NO_ID_TEXT = "-1";

    /**
     * For written lists and local liked lists, a response with fewer articles than this marks the
     * end of the list.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * The next page loads when the last visible position plus this exceeds the item count. For
     * example, with 12 items and position 8 last visible, 8 + 5 = 13 > 12 triggers a load.
     */
    private static final int PAGE_SIZE_THRESHOLD = 5;
    private static final String ARG_OTHER_PROFILE_ID = "com.naver.glink.OTHERPROFILE_ID";
    private static final String ARG_IS_WRITER = "com.naver.glink.ISWRITER";
    private static final String ARG_WRITE_COUNT = "com.naver.glink.WRITE_COUNT";
    private static final String ARG_COMMENT_COUNT = "com.naver.glink.COMMENT_COUNT";
    private static final String ARG_LIKE_COUNT = "com.naver.glink.LIKE_COUNT";
    private static final String ARG_TYPE = "com.naver.glink.TYPE";
    private SwipeRefreshLayout refreshLayout;
    private ProfileArticlesAdapter adapter;
    /**
     * Non-null while a request is in flight; loadArticles returns early while it is set, and
     * reload cancels and clears it.
     */
    private Request<Responses.MemberArticlesResponse> memberArticlesRequest;
    /**
     * Kept from the latest success so a global liked list can page from its metadata.nextOffset.
     */
    private Responses.MemberArticlesResponse memberArticlesResponse;
    /**
     * Starts at 1 and is incremented after each accepted page; the comment list sends it as its
     * paging value.
     */
    private int page = 1;
    /**
     * Sum of the articles received since the last reload. While it is zero, scroll loading is
     * blocked; a zero after a response adds the empty row.
     */
    private int loadedCount = 0;
    /**
     * Counts shown in the header, seeded from the arguments and replaced by metadata.totalCount
     * whenever a page of that type arrives.
     */
    private int writeCount;
    private int commentCount;
    private int likeCount;
    private String otherProfileId;
    /**
     * Initial tab type; the adapter falls back to TYPE_WRITE when it is not one of the three known
     * types.
     */
    private String type;
    private boolean isWriter;

    public static ProfileArticlesFragment newInstance(int writeCount, int commentCount, int likeCount,
            boolean isWriter, String type) {
        // Delegates with NO_ID_TEXT as the profile id.
        return newInstance(NO_ID_TEXT, writeCount, commentCount, likeCount, isWriter, type);
    }

    public static ProfileArticlesFragment newInstance(String otherProfileId, int writeCount, int commentCount, int likeCount,
            boolean isWriter, String type) {
        // Values go into the arguments Bundle rather than fields so they survive fragment
        // recreation; onCreate reads them back.
        Bundle args = new Bundle();
        ProfileArticlesFragment fragment = new ProfileArticlesFragment();
        args.putString(ARG_OTHER_PROFILE_ID, otherProfileId);
        args.putBoolean(ARG_IS_WRITER, isWriter);
        args.putInt(ARG_WRITE_COUNT, writeCount);
        args.putInt(ARG_COMMENT_COUNT, commentCount);
        args.putInt(ARG_LIKE_COUNT, likeCount);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the cursor value that pairs with the key from getPagingParam. A written list uses the
     * last article id and a comment list the page counter. A global liked list uses nextOffset
     * from the previous response, falling back to the article's likedItDateTime if there is none;
     * a local liked list always uses likedItDateTime.
     */
    private String getPagingValue(Article article) {
        String value;
        switch (adapter.getSelectedType()) {
            case TYPE_WRITE:
                value = String.valueOf(article.articleId);
                break;
            case TYPE_COMMENT:
                value = String.valueOf(page);
                break;
            case TYPE_LIKE:
                value = (SdkConfig.isGlobal() && memberArticlesResponse != null)
                        ? String.valueOf(memberArticlesResponse.metadata.nextOffset)
                        : article.likedItDateTime;
                break;
            default:
                value = String.valueOf(NO_ARTICLE_ID);
                break;
        }
        return value;
    }

    private void loadArticles() {
        if (memberArticlesRequest != null) {
            return;
        }

        // First-page defaults: lastArticleId with value -1.
        String value = String.valueOf(NO_ARTICLE_ID);
        String key = ProfileArticlesAdapter.PARAM_LAST_ARTICLE_ID;
        // Pages from the last row only when the list has more than three items and the last one is
        // an Article. With the header plus ten articles (count 11), the tenth article's cursor is
        // used. With only the header, or the header plus the empty marker, the defaults are sent.
        if (adapter != null
                && adapter.getCount() > 3
                && adapter.getItem(adapter.getCount() - 1) instanceof Article) {
            Article lastArticle = (Article) adapter.getItem(adapter.getCount() - 1);
            value = getPagingValue(lastArticle);
            key = getPagingParam();
        }
        // Drops the empty marker before new results arrive, so it cannot stay above the articles
        // appended later.
        adapter.removeEmptyItem();

        if (SdkConfig.isLocal()) {
            memberArticlesRequest = Requests.otherMemberArticleRequest(adapter.getSelectedType(), value, key, otherProfileId);
        } else if (SdkConfig.isGlobal()) {
            memberArticlesRequest = GRequests.memberArticleRequest(adapter.getSelectedType(), value, key, otherProfileId);
        }

        // The listener below updates adapter state, so all list changes happen in these callbacks
        // and not in loadArticles itself.
        memberArticlesRequest.execute(getActivity(), new RequestListener<Responses.MemberArticlesResponse>() {
            @Override
            public void onSuccess(Responses.MemberArticlesResponse responses) {
                // Saved before any checks so the next liked-list page can read its offset.
                memberArticlesResponse = responses;

                // Accumulated first, so the comparison with totalCount includes this batch.
                loadedCount += responses.articles.size();
                // For written and comment lists, if the running count exceeds the server's total,
                // paging stops and this batch is not added. With a total of 15 and pages of 10 and
                // 5, loadedCount reaches 15, which is not below 15, so both pages are kept.
                if (!TYPE_LIKE.equals(adapter.getSelectedType()) && responses.metadata.totalCount < loadedCount) {
                    page = NO_ID;
                } else {
                    adapter.addAll(responses.articles);

                    page++;

                    // Only the first page of a reload can leave loadedCount at zero, so this marks
                    // a list that has no items at all.
                    if (loadedCount == 0) {
                        adapter.addEmptyItem();
                    }

                    // Checked after page++, so an end-of-list result overwrites the incremented
                    // value with NO_ID.
                    if (hasReachedEnd(responses)) {
                        page = NO_ID;
                    }

                    // Only the total of the selected type is replaced; the other two keep their
                    // earlier values.
                    if (TYPE_WRITE.equals(adapter.getSelectedType())) {
                        writeCount = responses.metadata.totalCount;
                    } else if (TYPE_COMMENT.equals(adapter.getSelectedType())) {
                        commentCount = responses.metadata.totalCount;
                    } else if (TYPE_LIKE.equals(adapter.getSelectedType())) {
                        likeCount = responses.metadata.totalCount;
                    }
                    // Redraws the header in place, since appending articles does not rebind the
                    // header row.
                    adapter.updateCounts();

                    hideErrorView();
                }
            }

            @Override
            public void onFailure(Responses.MemberArticlesResponse responses, VolleyError error) {
                super.onFailure(responses, error);
                // Error display is delegated to the base list fragment.
                handleResponseError(responses);
            }

            @Override
            public void onFinally(Responses.MemberArticlesResponse responses, VolleyError error) {
                // Clearing the guard here lets the next scroll or reload start a request. The tab
                // loading indicator and the swipe spinner are stopped at the same point.
                memberArticlesRequest = null;
                Tabs.hideLoading();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Decides whether the page just received is the last one, using a rule per type. A written
     * list ends on a short page, for example 7 < 10. A comment list uses the server's isLastPage
     * flag. A global liked list ends when lastPage is set or nextOffset is -1, and a local liked
     * list ends on a short page.
     */
    private boolean hasReachedEnd(Responses.MemberArticlesResponse responses) {
        boolean hasReachedEnd = false;
        switch (adapter.getSelectedType()) {
            case TYPE_WRITE:
                hasReachedEnd = responses.articles.size() < PAGE_SIZE;
                break;

            case TYPE_COMMENT:
                hasReachedEnd = responses.metadata.isLastPage;
                break;
            case TYPE_LIKE:
                if (SdkConfig.isGlobal()) {
                    hasReachedEnd = responses.metadata.lastPage
                            || responses.metadata.nextOffset == -1;
                } else {
                    hasReachedEnd = responses.articles.size() < PAGE_SIZE;
                }
                break;
            default:
                hasReachedEnd = false;
                break;
        }
        return hasReachedEnd;
    }

    private boolean hasReachedEndOfMember(Responses.MemberResponse response) {
        boolean hasReachedEnd = false;
        switch (adapter.getSelectedType()) {
            case TYPE_WRITE:
            case TYPE_COMMENT:
                hasReachedEnd = response.articles.size() < PAGE_SIZE;
                break;

            case TYPE_LIKE:
                hasReachedEnd = response.articles.size() < PAGE_SIZE;
                break;
            default:
                hasReachedEnd = false;
                break;
        }
        return hasReachedEnd;
    }

    /**
     * Parameter name matching getPagingValue; any unknown type falls through to the written-list
     * key.
     */
    private String getPagingParam() {
        String key;
        switch (adapter.getSelectedType()) {
            default:
            case TYPE_WRITE:
                key = ProfileArticlesAdapter.PARAM_LAST_ARTICLE_ID;
                break;
            case TYPE_COMMENT:
                key = ProfileArticlesAdapter.PARAM_PAGE;
                break;
            case TYPE_LIKE:
                key = SdkConfig.isGlobal() ? ProfileArticlesAdapter.PARAM_OFFSET:ProfileArticlesAdapter.PARAM_LAST_LIKED_DATE_TIME;
                break;
        }
        return key;
    }

    /**
     * Otto bus event. The reload only happens while the profile tab is current.
     */
    @Subscribe
    public void onArticleChanged(ArticleActivity.ArticleChangedEvent event) {
        if (Tabs.getCurrentTabType() == Tab.Type.PROFILE) {
            onRetry();
        }
    }

    @Subscribe
    public void onWriteChanged(WriteIntervalService.OnWriteChanged onWriteChanged) {
        if (Tabs.getCurrentTabType() == Tab.Type.PROFILE) {
            onRetry();
        }
    }

    /**
     * Removes the articles, resets paging and loads the first page without showing the tab loading
     * overlay. The null check covers events or refreshes that arrive before onViewCreated has
     * built the adapter.
     */
    @Override
    public void onRetry() {
        if (adapter != null) {
            adapter.reload(true, true, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults, and a null type makes the adapter
        // choose TYPE_WRITE.
        if (getArguments() != null) {
            otherProfileId = getArguments().getString(ARG_OTHER_PROFILE_ID);
            isWriter = getArguments().getBoolean(ARG_IS_WRITER);
            writeCount = getArguments().getInt(ARG_WRITE_COUNT);
            commentCount = getArguments().getInt(ARG_COMMENT_COUNT);
            likeCount = getArguments().getInt(ARG_LIKE_COUNT);
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only Article rows open an article; the header and marker rows, which are Integers, are
        // ignored.
        if (l.getItemAtPosition(position) instanceof Article) {
            Tabs.showArticle(((Article) l.getItemAtPosition(position)).articleId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refresh layout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The spinner takes its colour from the SDK theme's primary colour.
        refreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any checked row before the list is emptied and reloaded.
                getListView().clearChoices();
                onRetry();
            }
        });

        // Created here rather than in onCreate because the adapter reads the fragment's type
        // field, which onCreate has already set by this point.
        adapter = new ProfileArticlesAdapter(getActivity());
        setListAdapter(adapter);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                // Scroll callbacks also fire during layout. This stops them from requesting more
                // before the first page has returned articles, and after an empty result.
                if (loadedCount == 0) {
                    return;
                }

                // load the next page when close to the end, unless the last page was reached
                if (view.getLastVisiblePosition() + PAGE_SIZE_THRESHOLD > totalItemCount && page != NO_ID) {
                    loadArticles();
                }
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tabs.goBack();
            }
        });

        // The header is added first so it stays at position 0. reload then has nothing to remove,
        // shows the tab loading overlay and requests the first page.
        adapter.addHeader();
        adapter.reload(false, true, true);

    }

    /**
     * Lets getHeaderView fetch the header binder from a view tag through this interface type.
     */
    interface CountRefresher {
        void update();
    }

    /**
     * Items are typed as Object so Article rows and Integer view-type markers can share one list.
     */
    private class ProfileArticlesAdapter extends ArrayAdapter<Object> {

        /**
         * These ids double as marker values stored in the list and must stay within 0..7, because
         * getViewTypeCount returns 8.
         */
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ARTICLE = 1;
        private static final int VIEW_TYPE_THUMBNAIL_ARTICLE = 2;
        private static final int VIEW_TYPE_TWO_LINE_ARTICLE = 3;
        private static final int VIEW_TYPE_THUMBNAIL_TWO_LINE_ARTICLE = 4;
        private static final int VIEW_TYPE_EMPTY = 5;
        private static final int VIEW_TYPE_PENDING = 6;
        private static final int VIEW_TYPE_DELETED_ARTICLE = 7;

        /**
         * Request parameter names for the paging cursor, chosen per type by getPagingParam.
         */
        private static final String PARAM_LAST_ARTICLE_ID = "lastArticleId";
        private static final String PARAM_PAGE = "page";
        private static final String PARAM_LAST_LIKED_DATE_TIME = "lastLikedItDateTime";
        private static final String PARAM_OFFSET = "offset";

        /**
         * Copied from the fragment when the adapter is constructed; the header buttons change it
         * later.
         */
        private String selectedType = type;

        public ProfileArticlesAdapter(Context context) {
            super(context, 0, new ArrayList<Object>());

            if (!TYPE_WRITE.equals(selectedType)
                    && !TYPE_COMMENT.equals(selectedType)
                    && !TYPE_LIKE.equals(selectedType)) {
                selectedType = TYPE_WRITE;
            }
        }

        /**
         * Recycled views are matched by view type, so stubs are inflated only once per new view.
         * The thumbnail side comes from the layout config, and the one-line or two-line info stub
         * comes from the view type. The ArticleViewHolder is cached in the view tag, and each call
         * rebinds the holder and recomputes the bottom padding.
         */
        private View getArticleView(int position, View convertView, ViewGroup parent) {
            Article article = (Article) getItem(position);
            final int viewType = getItemViewType(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
                if (SdkConfig.isRightThumbnailLayout()) {
                    convertView.findViewById(R.id.right_thumbnail_view_stub).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.left_thumbnail_view_stub).setVisibility(View.VISIBLE);
                }

                switch (viewType) {
                    case VIEW_TYPE_ARTICLE:
                    case VIEW_TYPE_THUMBNAIL_ARTICLE:
                        convertView.findViewById(R.id.infos_view_stub).setVisibility(View.VISIBLE);
                        break;
                    case VIEW_TYPE_TWO_LINE_ARTICLE:
                    case VIEW_TYPE_THUMBNAIL_TWO_LINE_ARTICLE:
                        convertView.findViewById(R.id.two_line_infos_view_stub).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // Horizontal padding is set only on inflation; applyBottomPadding changes the
                // bottom padding on every bind.
                int pagePadding = DisplayUtils.layoutDpToPx(24.0F, 18.0F);
                convertView.setPadding(pagePadding, 0, pagePadding, 0);
            }

            ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ArticleViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder.bind(getContext(), article, ArticleViewHolder.Type.PROFILE);

            applyBottomPadding(position, convertView);

            return convertView;
        }

        /**
         * The message depends on the selected type; other types leave the recycled text as it was.
         * The top padding is 40 dp in compact layouts and 65 dp otherwise, multiplied by the
         * display scale.
         */
        private View getEmptyView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
            }

            TextView tvNoArticleError = (TextView) convertView.findViewById(R.id.tv_no_article_error);
            switch (getSelectedType()) {
            case TYPE_WRITE:
                tvNoArticleError.setText(getString(R.string.error_no_article_wirte));
                break;
            case TYPE_COMMENT:
                tvNoArticleError.setText(getString(R.string.error_no_article_comment));
                break;
            case TYPE_LIKE:
                tvNoArticleError.setText(getString(R.string.error_no_article_like));
                break;
            }

            int topPadding = (int) (DisplayUtils.dpToPx(SdkConfig.isCompactLayout() ? 40 : 65)
                    * SdkConfig.getDisplay().scale);
            convertView.setPadding(0, topPadding, 0, 0);

            return convertView;
        }

        private void applyBottomPadding(int position, View convertView) {
            // Only the last row gets 8 dp of bottom padding. This is recomputed on every bind
            // because a recycled view can move between the last position and others.
            int bottomPadding = position == getCount() - 1 ? DisplayUtils.dpToPx(8.0F) : 0;
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingLeft(), bottomPadding);
        }

        /**
         * An article needs two info lines when the thumbnail width plus the measured info width
         * exceeds the display width. The thumbnail is 84 dp without an image and 146 dp with one.
         * For example, a 438 px thumbnail plus 700 px of info is 1138, which is above a 1080
         * display width, so two lines are used.
         */
        private boolean needsTwoLineInfos(Article article) {
            int thumbnailWidth = article.thumbnailImage == null
                    ? DisplayUtils.dpToPx(84.0F)
                    : DisplayUtils.dpToPx(146.0F);

            return SdkConfig.getDisplay().width < thumbnailWidth + article.getMeasureInfosWidth(getContext());
        }

        /**
         * Deleted rows carry no article data; they only get padding.
         */
        private View getDeletedArticleView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_deleted_article, parent, false);

                int pagePadding = DisplayUtils.layoutDpToPx(24.0F, 18.0F);
                convertView.setPadding(pagePadding, 0, pagePadding, 0);
            }

            applyBottomPadding(position, convertView);

            return convertView;
        }

        /**
         * The header is built once per inflated view. Its count views are captured by the local
         * HeaderCountBinder, which is stored in the view's tag, and every later bind fetches that
         * binder and calls update.
         */
        private View getHeaderView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_header, parent, false);

                final View articleCountBtn = convertView.findViewById(R.id.article_count_btn);
                final TextView articleCount = (TextView) convertView.findViewById(R.id.article_count);
                final TextView articleCountTxt = (TextView) convertView.findViewById(R.id.article_count_txt);
                final View writtenCommentCountBtn = convertView.findViewById(R.id.written_comment_count_btn);
                final TextView writtenCommentCount = (TextView) convertView.findViewById(R.id.written_comment_count);
                final TextView writtenCommentCountTxt = (TextView) convertView.findViewById(R.id.written_comment_count_txt);
                final View likeArticleCountBtn = convertView.findViewById(R.id.like_article_count_btn);
                final TextView likeArticleCount = (TextView) convertView.findViewById(R.id.like_article_count);
                final TextView likeArticleCountTxt = (TextView) convertView.findViewById(R.id.like_article_count_txt);
                final View totalArticleLayout = convertView.findViewById(R.id.total_article_layout);

                SdkConfig.getTheme().applyTheme(articleCountBtn);
                SdkConfig.getTheme().applyTheme(writtenCommentCountBtn);
                SdkConfig.getTheme().applyTheme(likeArticleCountBtn);

                class HeaderCountBinder implements CountRefresher {

                    @Override
                    public void update() {

                        // Counts are formatted with grouping separators, so 12345 is shown as
                        // "12,345".
                        articleCount.setText(String.format("%,d", writeCount));
                        writtenCommentCount.setText(String.format("%,d", commentCount));

                        // The like count text is only set in global mode.
                        if (SdkConfig.isGlobal()) {
                            likeArticleCount.setText(String.format("%,d", likeCount));
                        }

                        // Marks the count, label and button of the selected type as selected and
                        // clears the other two, so selector drawables can highlight the active
                        // tab.
                        switch (selectedType) {
                            case TYPE_WRITE:
                                articleCount.setSelected(true);
                                writtenCommentCount.setSelected(false);
                                likeArticleCount.setSelected(false);

                                articleCountTxt.setSelected(true);
                                writtenCommentCountTxt.setSelected(false);
                                likeArticleCountTxt.setSelected(false);

                                articleCountBtn.setSelected(true);
                                writtenCommentCountBtn.setSelected(false);
                                likeArticleCountBtn.setSelected(false);
                                updateCountText(writeCount, selectedType);
                                break;
                            case TYPE_COMMENT:
                                articleCount.setSelected(false);
                                writtenCommentCount.setSelected(true);
                                likeArticleCount.setSelected(false);

                                articleCountTxt.setSelected(false);
                                writtenCommentCountTxt.setSelected(true);
                                likeArticleCountTxt.setSelected(false);

                                articleCountBtn.setSelected(false);
                                writtenCommentCountBtn.setSelected(true);
                                likeArticleCountBtn.setSelected(false);
                                updateCountText(commentCount, selectedType);
                                break;
                            case TYPE_LIKE:
                                articleCount.setSelected(false);
                                writtenCommentCount.setSelected(false);
                                likeArticleCount.setSelected(true);

                                articleCountTxt.setSelected(false);
                                writtenCommentCountTxt.setSelected(false);
                                likeArticleCountTxt.setSelected(true);

                                articleCountBtn.setSelected(false);
                                writtenCommentCountBtn.setSelected(false);
                                likeArticleCountBtn.setSelected(true);
                                updateCountText(likeCount, selectedType);
                                break;
                            default:
                                break;
                        }
                    }

                    /**
                     * Changes the total text only in the right-thumbnail layout. In local mode the
                     * liked tab hides the total layout and clears the text.
                     */
                    private void updateCountText(int total, String type) {
                        if (SdkConfig.isRightThumbnailLayout()) {
                            if (SdkConfig.isLocal() &&
                                    TYPE_LIKE.equals(type)) {
                                articleCount.setText("");
                                totalArticleLayout.setVisibility(View.GONE);
                            } else {
                                articleCount.setText(String.format("%,d", total));
                                totalArticleLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // update runs once here and again at the end of this method, so a newly inflated
                // header is bound twice.
                final HeaderCountBinder headerCountBinder = new HeaderCountBinder();
                headerCountBinder.update();
                // The tag key is the layout id, which separates this tag from any other tag on the
                // view.
                convertView.setTag(R.layout.item_profile_articles_header, headerCountBinder);

                articleCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tab button sets the type, redraws the selection at once, then
                        // reloads, clearing the articles and showing the loading overlay.
                        selectedType = TYPE_WRITE;
                        headerCountBinder.update();
                        reload(true, true, true);
                    }
                });

                writtenCommentCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = TYPE_COMMENT;
                        headerCountBinder.update();
                        reload(true, true, true);
                    }
                });

                likeArticleCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = TYPE_LIKE;
                        headerCountBinder.update();
                        reload(true, true, true);
                    }
                });

                // The liked tab is shown only when isWriter is true.
                if (!isWriter) {
                    likeArticleCountBtn.setVisibility(View.GONE);
                } else {
                    likeArticleCountBtn.setVisibility(View.VISIBLE);
                }
            }

            CountRefresher headerCountBinder = (CountRefresher) convertView.getTag(R.layout.item_profile_articles_header);
            if (headerCountBinder != null) {
                headerCountBinder.update();
            }

            return convertView;
        }

        public String getSelectedType() {
            return selectedType;
        }

        /**
         * removeArticle removes Article rows but keeps the header and marker rows. load starts
         * loadArticles, and requestProfile shows the tab loading overlay. Counters are reset and
         * any pending request is cancelled, so an old response cannot append to the new list;
         * clearing the field also lets loadArticles pass its guard.
         */
        public void reload(boolean removeArticle, boolean load, boolean requestProfile) {
            if (removeArticle) {
                removeArticles();
            }
            loadedCount = 0;
            page = 1;
            if (memberArticlesRequest != null) {
                memberArticlesRequest.cancel();
                memberArticlesRequest = null;
            }
            if (requestProfile) {
                Tabs.showLoading();
            }

            if (load) {
                loadArticles();
            }
        }

        public void addHeader() {
            // Marker rows are stored as autoboxed Integers; getItemViewType reads them back as
            // their view type.
            add(VIEW_TYPE_HEADER);
        }

        public void addEmptyItem() {
            add(VIEW_TYPE_EMPTY);
        }

        public void removeArticles() {
            // Iterating from the end keeps indexes that have not been visited yet from shifting
            // when an item is removed.
            for (int i = getCount() - 1; i >= 0; i--) {

                if (getItem(i) instanceof Article) {
                    remove(getItem(i));
                }
            }
        }

        public void removeEmptyItem() {
            // Scans from the end and removes the empty marker wherever one is found.
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Integer && getItem(i) == Integer.valueOf(VIEW_TYPE_EMPTY)) {
                    remove(VIEW_TYPE_EMPTY);
                }
            }
        }

        /**
         * Updates the header's count texts without rebinding the list. The header's adapter
         * position is found first. If there is no header, or it is scrolled above the first
         * visible row, nothing changes, and getHeaderView refreshes the counts when the header is
         * bound again.
         */
        public void updateCounts() {
            int headerIndex = 0;
            while (headerIndex < getCount()) {
                if (getItemViewType(headerIndex) == VIEW_TYPE_HEADER) {
                    break;
                }
                headerIndex++;
            }
            if (headerIndex == getCount()) {
                return;
            }

            // getChildAt takes an index among the visible children; this equals the adapter
            // position while the first visible position is 0.
            View headerView = getListView().getChildAt(headerIndex);
            if (headerView == null || getListView().getFirstVisiblePosition() > headerIndex) {
                return;
            }

            final TextView articleCount = (TextView) headerView.findViewById(R.id.article_count);
            final TextView writtenCommentCount = (TextView) headerView.findViewById(R.id.written_comment_count);
            final TextView likeArticleCount = (TextView) headerView.findViewById(R.id.like_article_count);
            final View totalArticleLayout = headerView.findViewById(R.id.total_article_layout);
            articleCount.setText(String.format("%,d", writeCount));
            writtenCommentCount.setText(String.format("%,d", commentCount));
            if (SdkConfig.isGlobal()) {
                likeArticleCount.setText(String.format("%,d", likeCount));
            }
            // Mirrors updateCountText so both paths show the same total for the selected type.
            if (SdkConfig.isRightThumbnailLayout()) {
                if (SdkConfig.isLocal() &&
                        TYPE_LIKE.equals(getSelectedType())) {
                    articleCount.setText("");
                    totalArticleLayout.setVisibility(View.GONE);
                } else {
                    // The total of the selected type, as the binder shows it.
                    int count = TYPE_WRITE.equals(getSelectedType())
                            ? writeCount : TYPE_COMMENT.equals(getSelectedType()) ? commentCount : likeCount;
                    articleCount.setText(String.format("%,d", count));
                    totalArticleLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // One count for each view-type id 0 to 7, so ListView keeps a separate recycling pool
            // for each row kind.
            return 8;
        }

        @Override
        public int getItemViewType(int position) {
            int type;

            if (getItem(position) instanceof Article) {
                Article article = (Article) getItem(position);
                if (article.thumbnailImage == null) {
                    type = needsTwoLineInfos(article) ? VIEW_TYPE_TWO_LINE_ARTICLE : VIEW_TYPE_ARTICLE;
                } else {
                    if (article.articleId == ProfileArticlesFragment.NO_ARTICLE_ID) {
                        type = VIEW_TYPE_DELETED_ARTICLE;
                    } else {
                        type = needsTwoLineInfos(article) ? VIEW_TYPE_THUMBNAIL_TWO_LINE_ARTICLE : VIEW_TYPE_THUMBNAIL_ARTICLE;
                    }
                }
            } else {
                // non-article items store their view type as an Integer
                type = (Integer) getItem(position);
            }

            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEADER:
                    convertView = getHeaderView(convertView, parent);
                    break;

                case VIEW_TYPE_PENDING:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_pending_message, parent, false);
                    }
                    break;

                case VIEW_TYPE_EMPTY:
                    convertView = getEmptyView(convertView, parent);
                    break;

                case VIEW_TYPE_ARTICLE:
                case VIEW_TYPE_THUMBNAIL_ARTICLE:
                case VIEW_TYPE_TWO_LINE_ARTICLE:
                case VIEW_TYPE_THUMBNAIL_TWO_LINE_ARTICLE:
                    convertView = getArticleView(position, convertView, parent);
                    break;

                case VIEW_TYPE_DELETED_ARTICLE:
                    convertView = getDeletedArticleView(position, convertView, parent);
                    break;

                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }

            return convertView;
        }
    }
}
