/*
 * Drives the 收益 tab of Home3rdFragment, its title-bar menu, the withdrawal and bank card screens,
 * and the two reward screens through Robolectric, logged in as the seeded creator. Each screen is
 * checked against the backend's Earnings data and against what the backend holds after each
 * action. Expected values are mostly read from the same Earnings object the server answers from,
 * so they follow its seed; a few seeded figures are asserted directly. Helpers at the bottom open
 * screens from the Intent just started, drive the wheel pickers shown in PopupWindows, and read
 * list rows by rendering each adapter view. Waits on the backend's call log keep the tab's
 * overlapping fee requests in order.
 */
package com.dralatec.bf8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.fragment.Home3rdFragment;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.server.Earnings;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.bf8.view.WeelView.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The 收益 tab and the bank cards from the start, logged in as the seeded creator, against the
 * backend replacement: balance, the month's fees, the daily figures, withdrawals and their history,
 * the screens nothing opens (播放量奖励, 广告分成), and adding, changing and deleting cards.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsJobsTest {
    /**
     * Every backend lookup below is for this user, the one that startLoggedIn logs in with the
     * creator's passport.
     */
    private static final long UID = Accounts.CREATOR_UID;
    /**
     * Set before each test to the live data the server answers from, so reads made after an action
     * see its effect.
     */
    private Earnings earnings;

    @Before
    public void seeded() {
        earnings = TestBF8Application.backend().earnings();
    }

    /**
     * 收益: balance and estimate, the month's 稿费 and 流量 lists, the arrows and the picker, yesterday's
     * share and 日结算; 申请提现 refused without a card, a card added, no card picked refused, the whole
     * balance withdrawn to the picked card, a second withdrawal while it is pending refused; the
     * history newest first.
     */
    @Test
    public void earningsTabAndWithdrawals() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        // Counts the fee calls made before the tab opens, so settle waits for the tab's own calls
        // on top of them.
        int fees = feeCalls();
        Home3rdFragment earningsTab = openEarnings(home);
        View tab = earningsTab.getView();
        // The wait covers the balance request's round trip. The estimate comes in the same answer,
        // so it is asserted at once.
        AppStart.await(() -> "1860.45".equals(text(tab, R.id.earnings_can_get_money_nubmer_id)));
        assertEquals("1648.36", text(tab, R.id.earnings_can_get_true_money_nubmer_id));
        String yesterday = LocalDate.now().minusDays(1).toString();
        // Yesterday's share is read from the data the server answers from, so the check holds
        // whatever day the run falls on.
        String share = String.valueOf(earnings.shares(UID, yesterday, yesterday).get(yesterday));
        AppStart.await(() -> share.equals(text(tab, R.id.yestoday_new_tv)));

        YearMonth month = YearMonth.now();
        assertEquals(String.valueOf(month.getMonthValue()), text(tab, R.id.month_number_id));
        // Opening the tab makes two getFees calls, and each tab switch or arrow below makes one
        // more. settle returns the new total so the next wait builds on it.
        fees = settle(fees + 2);
        // The list shown first is of type level, with its own empty-state tip view.
        assertShowsFees(tab, "level", month, R.id.fragment_3st_listview_tip_background_fit);
        tab.findViewById(R.id.fragment_3rd_radio_right_id).performClick();
        fees = settle(fees + 1);
        assertShowsFees(tab, "traffic", month, R.id.fragment_3st_listview_tip_background_tra);
        tab.findViewById(R.id.arrow_left_layout).performClick();
        // Worked: if this month is January, minusMonths(1) is December of the year before, which
        // is why the year label is checked too.
        assertEquals(String.valueOf(month.minusMonths(1).getMonthValue()), text(tab, R.id.month_number_id));
        assertEquals(String.valueOf(month.minusMonths(1).getYear()), text(tab, R.id.year_count));
        fees = settle(fees + 1);
        assertShowsFees(tab, "traffic", month.minusMonths(1), R.id.fragment_3st_listview_tip_background_tra);
        tab.findViewById(R.id.arrow_right_layout).performClick();
        fees = settle(fees + 1);
        assertShowsFees(tab, "traffic", month, R.id.fragment_3st_listview_tip_background_tra);

        tab.findViewById(R.id.month_number_id).performClick();
        View picker = latestPopup().getContentView();
        // The year wheel's index 0 is 2010, so a year 2010+n sits at index n, and month m sits at
        // index m-1.
        YearMonth picked = month.minusMonths(2);
        ((com.prirotor.picker.WheelView) picker.findViewById(R.id.options1)).setCurrentItem(picked.getYear() - 2010);
        ((com.prirotor.picker.WheelView) picker.findViewById(R.id.options2)).setCurrentItem(picked.getMonthValue() - 1);
        picker.findViewById(R.id.btn_finish).performClick();
        assertEquals(String.valueOf(picked.getMonthValue()), text(tab, R.id.month_number_id));
        settle(fees + 2); // the picker reloads both lists
        // After the picker, the tab keeps showing the traffic list it was on.
        assertEquals(earnings.feeTitles(UID, "traffic", picked.toString()),
                rows(tab.findViewById(R.id.fragment_3rd_list_view_id), R.id.item_profit_fee_list_title));
        // Two steps right bring the picked month, two months back, to the current month, whose
        // play fee is checked next.
        tab.findViewById(R.id.arrow_right_layout).performClick();
        tab.findViewById(R.id.arrow_right_layout).performClick();
        tab.findViewById(R.id.day_clearing_get_money_id).performClick();
        // Play fees are keyed by YearMonth's printed form followed by 月.
        String thisMonth = month + "月";
        assertEquals(earnings.playFees(UID).get(thisMonth) + "元", text(tab, R.id.play_count_text));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.play_count_text).getVisibility());
        // 日结算 hides the fee list and shows the single play-fee figure instead.
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_3rd_list_view_id).getVisibility());

        tab.findViewById(R.id.apply_get_money_id).performClick();
        // The creator has no card yet, so the withdrawal is refused. The toast follows the card
        // request's answer, hence the wait.
        AppStart.await(() -> "请先添加银行卡".equals(ShadowToast.getTextOfLatestToast()));
        // menu opens the title-bar popup only if it is not already showing.
        menu(earningsTab).findViewById(R.id.popup_bank_card).performClick();
        BankCardListActivity cards = Robolectric.buildActivity(BankCardListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AddBankCardActivity form = openAddCard(cards);
        pickBank(form, "工商银行");
        fillCard(form, "王府井支行", "6212260200012222", "6212260200012222");
        form.findViewById(R.id.sfl_title_right).performClick();
        // The form finishes only after the backend accepts the card.
        AppStart.await(form::isFinishing);

        tab.findViewById(R.id.apply_get_money_id).performClick();
        ApplyWithdrawActivity apply = openWithdraw(home);
        assertEquals("1860.45", text(apply, R.id.tv_withdraw_num));
        apply.findViewById(R.id.rl_submit_apply).performClick();
        // Submitting before a card is picked is refused at once, with no wait for the backend.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        pickFirst(apply, R.id.ll_select_card);
        // The picked card shows as its bank name and the account's last four digits, separated by
        // two spaces.
        assertEquals("工商银行  尾号2222", text(apply, R.id.tv_bank_name));
        apply.findViewById(R.id.rl_submit_apply).performClick();
        AppStart.await(apply::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // The whole balance was withdrawn, so the backend's balance is exactly 0.
        assertEquals(0, earnings.balance(UID), 0);
        // The withdraw screen was built apart from home, so its finish returns nothing to home;
        // the test delivers RESULT_CANCELED itself, and the tab then shows the new balance.
        shadowOf(home).receiveResult(new Intent(home, ApplyWithdrawActivity.class), Activity.RESULT_CANCELED, null);
        AppStart.await(() -> "0.00".equals(text(tab, R.id.earnings_can_get_money_nubmer_id)));

        tab.findViewById(R.id.apply_get_money_id).performClick();
        ApplyWithdrawActivity again = openWithdraw(home);
        pickFirst(again, R.id.ll_select_card);
        again.findViewById(R.id.rl_submit_apply).performClick();
        // The pending withdrawal from above makes the backend refuse this one, and the screen
        // stays open.
        AppStart.await(() -> "有未完成的提现申请".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        menu(earningsTab).findViewById(R.id.popup_get_money_history).performClick();
        WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView orders = history.findViewById(R.id.activity_withdraw_history_listview_id);
        AppStart.await(() -> orders.getAdapter() != null);
        // Newest first: today's pending withdrawal, then the two earlier ones, dated at the ends
        // of the previous two months.
        assertEquals(Arrays.asList(LocalDate.now() + " 1860.45元 提交中",
                month.minusMonths(1).atEndOfMonth() + " 1342.80元 提现成功",
                month.minusMonths(2).atEndOfMonth() + " 520.00元 提现成功"),
                rows(orders, R.id.tv_end_time, R.id.tv_money, R.id.tv_status));
    }

    /**
     * 播放量奖励 and 广告分成, which nothing in the app opens, for the logged-in creator: the reward of
     * each month, and the share of each day between two dates, refused when the end comes first.
     */
    @Test
    public void playCountRewardAndAdShareScreens() throws Exception {
        AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        // Built directly without an intent, since nothing in the app starts this screen. It relies
        // on the session from startLoggedIn.
        PlayCountMoneyActivity rewards = Robolectric.buildActivity(PlayCountMoneyActivity.class).setup().get();
        ListView months = rewards.findViewById(R.id.lv_playcount_list);
        List<String> expected = new ArrayList<>();
        // The expected rows follow playFees' iteration order, which the list has to match exactly.
        for (Map.Entry<String, Integer> fee : earnings.playFees(UID).entrySet()) {
            expected.add(fee.getKey() + " " + fee.getValue() + "元");
        }
        AppStart.await(() -> rows(months, R.id.item_adprorate_date_tv, R.id.item_adprorate_money_tv).equals(expected));

        ADProrateActivity shares = Robolectric.buildActivity(ADProrateActivity.class).setup().get();
        LocalDate from = LocalDate.now().minusDays(7);
        LocalDate to = LocalDate.now().minusDays(1);
        pickDate(shares, R.id.ll_start_time, from);
        pickDate(shares, R.id.ll_end_time, to);
        assertEquals(from.toString(), text(shares, R.id.tv_start_time));
        List<String> days = new ArrayList<>();
        for (Map.Entry<String, Double> day : earnings.shares(UID, from.toString(), to.toString()).entrySet()) {
            // Formatted to two decimals, the way the rows show each day's share.
            days.add(day.getKey() + " " + String.format("%.2f", day.getValue()) + "元");
        }
        // Guards against both sides being empty, which would let the comparison below pass with no
        // rows.
        assertFalse(days.isEmpty());
        ListView list = shares.findViewById(R.id.lv_ad_prorate);
        AppStart.await(() -> rows(list, R.id.item_adprorate_date_tv, R.id.item_adprorate_money_tv).equals(days));

        // An end date one day before the start is refused, and the list is emptied.
        pickDate(shares, R.id.ll_end_time, from.minusDays(1));
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * 银行卡 from the 收益 tab: the list, a new card (其他银行 without its name refused, a confirmation
     * that differs refused, then saved and listed), a change, a delete from the card's screen and one
     * from the list's edit mode.
     */
    @Test
    public void bankCards() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        menu(openEarnings(home)).findViewById(R.id.popup_bank_card).performClick();
        ActivityController<BankCardListActivity> controller;
        synchronized (TestBF8Application.backend().data()) { // the replacement answers nothing yet
            controller = Robolectric.buildActivity(BankCardListActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup();
            controller.get().findViewById(R.id.edit_status_text).performClick(); // 编辑 before the list: nothing
            assertEquals("编辑", text(controller.get(), R.id.edit_status_text));
        }
        BankCardListActivity list = controller.get();
        ListView cards = list.findViewById(R.id.lv_column);
        // An empty, loaded list is told apart from one not yet loaded, because cardRows is null
        // until the adapter exists.
        AppStart.await(() -> cardRows(cards) != null && cardRows(cards).isEmpty());

        AddBankCardActivity form = openAddCard(list);
        // Payee and mobile are filled from the backend for the logged-in creator, and the account
        // type defaults to 个人.
        assertEquals(Earnings.CREATOR_PAYEE, text(form, R.id.tv_receiver));
        assertEquals(Accounts.CREATOR_MOBILE, text(form, R.id.tv_mobile));
        assertEquals("个人", text(form, R.id.text_finance_type));
        // 其他银行 shows an extra field for the bank's own name, which is left empty at first.
        pickBank(form, "其他银行");
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_branch_bank_other).getVisibility());
        form.findViewById(R.id.rl_open_location).performClick();
        WheelView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.wv_province);
        provinces.setCurrentItem(18); // 广东省, whose first city is 广州市
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_city_sure).performClick();
        assertEquals("广东省广州市", text(form, R.id.tv_open_location));
        // The confirmation differs in its last digit, for the 确认账号错误 check that follows the
        // missing-name check.
        fillCard(form, "天河支行", "6222020200112222", "6222020200112223");
        form.findViewById(R.id.sfl_title_right).performClick();
        // The missing bank name is reported before the mismatch, so the form checks in that order.
        assertEquals("其他银行名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_branch_other)).setText("杭州银行");
        form.findViewById(R.id.sfl_title_right).performClick();
        assertEquals("确认账号错误", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_confirm_account)).setText("6222020200112222");
        form.findViewById(R.id.sfl_title_right).performClick();
        AppStart.await(form::isFinishing);
        assertEquals("添加银行卡成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list makes it request the cards again, as returning from the
        // form would.
        controller.pause().resume();
        // The list masks all but the last four digits of the account.
        AppStart.await(() -> Collections.singletonList("杭州银行 ************2222 " + Earnings.CREATOR_PAYEE)
                .equals(cardRows(cards)));

        UpdateBankCardActivity change = openCard(list, cards);
        assertEquals("杭州银行", text(change, R.id.tv_receive_bank));
        assertEquals("广东省广州市", text(change, R.id.tv_open_location));
        ((EditText) change.findViewById(R.id.et_branch)).setText("珠江新城支行");
        change.findViewById(R.id.sfl_title_right).performClick();
        AppStart.await(change::isFinishing);
        assertEquals("修改银行卡成功", ShadowToast.getTextOfLatestToast());
        // The backend holds the changed branch together with the full account number.
        assertEquals(Collections.singletonList("杭州银行 珠江新城支行 6222020200112222"), earnings.cards(UID));

        controller.pause().resume();
        AppStart.await(() -> cardRows(cards) != null && cardRows(cards).size() == 1);
        UpdateBankCardActivity delete = openCard(list, cards);
        delete.findViewById(R.id.rl_delete_bank_card).performClick();
        AppStart.await(delete::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(earnings.cards(UID).isEmpty());

        controller.pause().resume();
        AppStart.await(() -> cardRows(cards) != null && cardRows(cards).isEmpty());
        AddBankCardActivity second = openAddCard(list);
        pickBank(second, "建设银行");
        fillCard(second, "西单支行", "6217000010001234", "6217000010001234");
        second.findViewById(R.id.sfl_title_right).performClick();
        AppStart.await(second::isFinishing);
        controller.pause().resume();
        AppStart.await(() -> cardRows(cards) != null && cardRows(cards).size() == 1);
        VideoJobsTest.quiet();
        // 编辑 switches the list to edit mode: the label becomes 确定 and each row's delete icon turns
        // visible.
        list.findViewById(R.id.edit_status_text).performClick();
        assertEquals("确定", text(list, R.id.edit_status_text));
        // Renders row 0 afresh, as rows() does, to reach its delete icon.
        View row = adapter(cards).getView(0, null, cards);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete_idle).getVisibility());
        row.findViewById(R.id.iv_delete_idle).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除吗？", shadowOf(confirm).getMessage().toString());
        // Confirming deletes the card on the backend, after which the list empties.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.await(() -> cardRows(cards).isEmpty());
        assertTrue(earnings.cards(UID).isEmpty());
    }

    /** Opens the 收益 tab once 我的 has the publisher's info (a level above 0 unlocks it). */
    static Home3rdFragment openEarnings(HomeActivity home) throws InterruptedException {
        // The publisher info saved during the start is what unlocks the tab, so the click waits
        // for it.
        UploadSpHelper prefs = new UploadSpHelper(RuntimeEnvironment.getApplication());
        AppStart.await(() -> prefs.getPublisherInfo() != null);
        home.findViewById(R.id.home_third_rb_id).performClick();
        // The fragment's view exists only after the click has been handled, so the lookup waits
        // for it.
        AppStart.await(() -> earningsTab(home) != null);
        return earningsTab(home);
    }

    /**
     * Returns the first Home3rdFragment that has a view, or null before the tab has been shown.
     */
    private static Home3rdFragment earningsTab(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Home3rdFragment && fragment.getView() != null) {
                return (Home3rdFragment) fragment;
            }
        }
        return null;
    }

    /** The tab shows the user's fees of the type and month: their titles, or the tip that there are none. */
    private static void assertShowsFees(View tab, String type, YearMonth month, int tip) {
        ListView list = tab.findViewById(R.id.fragment_3rd_list_view_id);
        List<String> titles = TestBF8Application.backend().earnings().feeTitles(UID, type, month.toString());
        // Exactly one of the tip and the list is visible: the tip when the backend has no fees of
        // that type and month.
        assertEquals(titles.isEmpty() ? View.VISIBLE : View.GONE, tab.findViewById(tip).getVisibility());
        assertEquals(titles.isEmpty() ? View.GONE : View.VISIBLE, list.getVisibility());
        assertEquals(titles, rows(list, R.id.item_profit_fee_list_title));
    }

    /**
     * Waits until the backend has had this many fee calls (all of the run) and the app has taken their answers:
     * the tab's lists answer out of order otherwise (each answer sets the list's state).
     */
    private static int settle(int calls) throws InterruptedException {
        // A call is logged at the backend before its answer reaches the app, so the main looper is
        // then run three times to handle the answers.
        AppStart.await(() -> feeCalls() >= calls);
        for (int i = 0; i < 3; i++) {
            AppStart.runMainLooper(100);
        }
        // Returned so that the caller adds the next step's calls to this total.
        return calls;
    }

    private static int feeCalls() {
        // Counts every getFees.do call the backend has logged since its reset, whatever its type
        // or month.
        return (int) TestBF8Application.backend().calls().stream().filter(c -> c.endsWith("/fee/getFees.do")).count();
    }

    /** The menu of the tab's title bar, opened unless it is still open from before. */
    private static View menu(Home3rdFragment earnings) {
        // An open menu is reused rather than clicked again.
        if (earnings.getPopWindowDia() == null || !earnings.getPopWindowDia().isShowing()) {
            earnings.getView().findViewById(R.id.ll_title_bar_right).performClick();
        }
        return earnings.getPopWindowDia().getContentView();
    }

    private static AddBankCardActivity openAddCard(BankCardListActivity list) throws InterruptedException {
        // The add button is used only after the list has loaded.
        AppStart.await(() -> cardRows(list.findViewById(R.id.lv_column)) != null);
        list.findViewById(R.id.ll_add_column).performClick();
        AddBankCardActivity form = Robolectric.buildActivity(AddBankCardActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The form is ready once the payee has arrived from the backend.
        AppStart.await(() -> Earnings.CREATOR_PAYEE.equals(text(form, R.id.tv_receiver)));
        return form;
    }

    private static UpdateBankCardActivity openCard(BankCardListActivity list, ListView cards) {
        // Opens the first card; the tests list exactly one card at this point.
        cards.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(UpdateBankCardActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    private static void pickBank(Activity form, String bank) {
        form.findViewById(R.id.rl_receive_bank).performClick();
        View picker = latestPopup().getContentView();
        com.prirotor.picker.WheelView banks = picker.findViewById(R.id.options1);
        // Selects the index whose item equals the bank's name. With no match the wheel stays where
        // it was, and the assertion below fails.
        for (int i = 0; i < banks.getAdapter().getItemsCount(); i++) {
            if (bank.equals(banks.getAdapter().getItem(i))) {
                banks.setCurrentItem(i);
            }
        }
        picker.findViewById(R.id.btn_finish).performClick();
        assertEquals(bank, text(form, R.id.tv_receive_bank));
    }

    /** The place (the picker's first province and city unless one was picked), branch and account twice. */
    private static void fillCard(Activity form, String branch, String account, String confirm) {
        // Picks a place only when none is set, confirming the dialog's default, so a place picked
        // earlier is kept.
        if (text(form, R.id.tv_open_location).isEmpty()) {
            form.findViewById(R.id.rl_open_location).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_city_sure).performClick();
        }
        ((EditText) form.findViewById(R.id.et_branch)).setText(branch);
        ((EditText) form.findViewById(R.id.et_account)).setText(account);
        ((EditText) form.findViewById(R.id.et_confirm_account)).setText(confirm);
    }

    private static ApplyWithdrawActivity openWithdraw(HomeActivity home) throws InterruptedException {
        // Peeks first so that the wait consumes no intent. Only an ApplyWithdrawActivity started
        // for a result ends it.
        AppStart.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null && ApplyWithdrawActivity.class
                .getName().equals(shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ApplyWithdrawActivity.class, intent).setup().get();
    }

    /** Opens the picker of a row until its list has loaded, and takes its first item. */
    private static void pickFirst(Activity screen, int row) throws InterruptedException {
        // Each try opens the picker; if its list is still empty, it closes the picker so the next
        // try opens a fresh one with the loaded items.
        AppStart.await(() -> {
            screen.findViewById(row).performClick();
            PopupWindow picker = latestPopup();
            com.prirotor.picker.WheelView items = picker.getContentView().findViewById(R.id.options1);
            boolean loaded = items.getAdapter().getItemsCount() > 0;
            if (!loaded) {
                picker.dismiss();
            }
            return loaded;
        });
        latestPopup().getContentView().findViewById(R.id.btn_finish).performClick();
    }

    private static void pickDate(Activity screen, int row, LocalDate date) {
        // The year index counts from 2010, as in the month picker, and the month and day indexes
        // start at 0, so day d sits at index d-1.
        screen.findViewById(row).performClick();
        View picker = latestPopup().getContentView();
        ((com.prirotor.picker.WheelView) picker.findViewById(R.id.options1)).setCurrentItem(date.getYear() - 2010);
        ((com.prirotor.picker.WheelView) picker.findViewById(R.id.options2)).setCurrentItem(date.getMonthValue() - 1);
        ((com.prirotor.picker.WheelView) picker.findViewById(R.id.options3)).setCurrentItem(date.getDayOfMonth() - 1);
        picker.findViewById(R.id.btn_finish).performClick();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list's own adapter (under the footer's wrapper), or null. */
    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A footer wraps the list's adapter in a HeaderViewListAdapter. Unwrapping it keeps the
        // footer out of the row count.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Each card row as "bank masked-account payee", or null before the list has loaded. */
    private static List<String> cardRows(ListView cards) {
        return adapter(cards) == null ? null : rows(cards, R.id.tv_bank_name, R.id.tv_card_num, R.id.tv_master_name);
    }

    /** The texts of each row of a list, the given views of a row joined by spaces. */
    static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = adapter(list);
        // A null adapter gives an empty list, not null; cardRows checks for null itself.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows are rendered without a convert view, so their texts come from the adapter's
            // data rather than from views on screen.
            View row = adapter.getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                // Texts are joined with single spaces, with no space before the first.
                s.append(s.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(s.toString());
        }
        return rows;
    }

    /**
     * One overload finds the view in an activity, the other under a root view such as a
     * fragment's.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
