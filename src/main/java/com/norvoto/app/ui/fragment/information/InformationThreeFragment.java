/*
 * Shows a paged, pull-to-refresh list of user cards, and a click opens a different screen
 * depending on the card's state. registerComponent builds the adapter, wires the listeners and
 * requests page 1, and onResume then resets nowPage and requests page 1 again. Each page-1 reply
 * clears the rows before adding the new ones. The adapter's nowPage, isLoading and hasNext fields
 * carry the paging state between the listeners and onNetworkAction.
 */
package com.norvoto.app.ui.fragment.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.CardElement;
import com.norvoto.app.elements.ForecastElement;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.CardListResponse;
import com.norvoto.app.ui.adapter.UserCardOtherListAdapter;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.UserCardDetailsActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;

import java.util.Objects;

public class InformationThreeFragment extends LazyNavigationFragment {

    private RefreshListView list;
    private UserCardOtherListAdapter cardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_tab_three, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerComponent(Objects.requireNonNull(getView()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, replacing the rows. cardAdapter is
        // already created, because onActivityCreated runs first.
        cardAdapter.nowPage = 1;
        getCardList(cardAdapter.nowPage);
    }

    private void registerComponent(View loadedView) {
        list = (RefreshListView) loadedView.findViewById(R.id.information_three_list);
        list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cardAdapter.isLoading = true;
                cardAdapter.nowPage = 1;
                getCardList(cardAdapter.nowPage);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!cardAdapter.isLoading) {
                        // Besides being idle, not loading, at the last row and after a full page,
                        // nowPage < 3 caps scroll loading at page 3. From page 2 a scroll requests
                        // page 3, and at page 3 nothing more is requested even if hasNext is true.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1) && cardAdapter.hasNext && cardAdapter.nowPage < 3) {
                            cardAdapter.isLoading = true;
                            cardAdapter.nowPage = cardAdapter.nowPage + 1;
                            getCardList(cardAdapter.nowPage);
                        }
                    }
                }
            }
        });

        // clickListener is set by a field initializer, so it already has a value when
        // registerComponent runs from onActivityCreated.
        cardAdapter = new UserCardOtherListAdapter(getActivity(), clickListener);
        list.setAdapter(cardAdapter);
        // The empty layout shows while the adapter has no rows, for example after a page-1 reply
        // with no cards.
        list.setEmptyView(loadedView.findViewById(R.id.layout_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 reads
                // adapter item 0.
                CardElement el = (CardElement)cardAdapter.getItem(position - 1);
                // mCardState picks the target screen. State 0 opens forecast details with a new
                // ForecastElement whose forecastId is the card's target, 1 opens card details by
                // card id, and 2 opens the owner's user details. Any other value does nothing.
                if (el.mCardState == 0) {
                    ForecastElement forecastEl = new ForecastElement();
                    forecastEl.forecastId = el.mCardTarget;

                    startActivity(ForecastDetailsActivity.class, "forecastEl", forecastEl);
                } else if (el.mCardState == 1) {
                    startActivity(UserCardDetailsActivity.class, "cardId", el.mCardId);
                } else if (el.mCardState == 2) {
                    Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                    intent.putExtra("user", el.userInfo);
                    intent.putExtra("pageIndex", 3);
                    startActivity(intent);
                }
            }
        });
        getCardList(1);
    }

    private void getCardList(int pageIndex) {
        ConnectionManager.getInstance().requestUserCardList(0, "", -1, pageIndex, false, InformationThreeFragment.this);
    }

    /**
     * The adapter uses this listener for clicks inside a row. It reads the CardElement from the
     * clicked view's tag and opens that card owner's details, with the same extras as a state-2
     * row click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CardElement el = (CardElement) v.getTag();
            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
            intent.putExtra("user", el.userInfo);
            intent.putExtra("pageIndex", 3);
            startActivity(intent);
        }
    };

    @Override
    protected void onNetworkAction(int actionId, Response response) {
        if (actionId == 8040) {
            CardListResponse cardRes = (CardListResponse) response;
            list.onRefreshComplete();
            // The pending flag is cleared before the status check, so a reply with a nonzero
            // status still allows another refresh or scroll load.
            cardAdapter.isLoading = false;
            if (cardRes.getStatusCode() == 0) {
                // A page-1 reply, from onResume, a refresh or the first request, replaces the
                // rows, and later pages append.
                if (cardAdapter.nowPage == 1) {
                    cardAdapter.clear();
                }
                // Exactly 20 cards counts as a full page, so 20 allows another scroll load and 19
                // stops it.
                cardAdapter.hasNext = (cardRes.cardArr.size() == 20);
                cardAdapter.addItems(cardRes.cardArr);
            }
        }
    }
}
