/*
 * Drives the info screen end to end through AppDriver. Each test logs in and syncs, opens Info
 * from the navigation drawer and follows the InfoActivity that starts. It then polls the screen
 * with AppDriver.waitUntil, because the account, package and payment views fill in only after the
 * info request answers. One test checks the account fields, one package row and the payment page
 * of the view pager. The other makes the info request fail and checks that an alert appears and
 * the progress bar is hidden.
 */
package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer's "Info" shows the account, its packages and the payment details from the middleware. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * Created fresh in setUp for each test and closed in tearDown.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.firstRunDone();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
    }

    @Test
    public void showsAccountPackagesAndPayment() {
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuItemInfo, 0);
        final InfoActivity info = driver.follow(InfoActivity.class);
        // Waits on the region text, because the account fields stay empty until the request
        // answers and an immediate assert would read empty text.
        AppDriver.waitUntil(() -> text(info, R.id.accountInfoRegionText).length() > 0);
        assertEquals("demo", text(info, R.id.accountInfoUserText));
        assertEquals("Europe", text(info, R.id.accountInfoRegionText));
        assertEquals("1.0", text(info, R.id.applicationVersionText));

        ListView packages = info.findViewById(R.id.packagesListView);
        // Two packages are expected; the checks below look only at the second one.
        assertEquals(2, packages.getAdapter().getCount());
        // Builds row 1 straight from the adapter with no convertView, so the row exists whether or
        // not the ListView has laid out its children.
        View row = packages.getAdapter().getView(1, null, packages);
        assertEquals("Adult", ((TextView) row.findViewById(R.id.packageInfoNameText)).getText().toString());
        assertEquals("4.99", ((TextView) row.findViewById(R.id.packageInfoPriceText)).getText().toString());
        assertEquals("30.06.2030", ((TextView) row.findViewById(R.id.packageInfoExpireText)).getText().toString());

        ((ViewPager) info.findViewById(R.id.infoViewPager)).setCurrentItem(2);
        // The payment views exist only once page 2 of the pager has been created, so the test
        // waits for the IBAN view to be found before reading any of them.
        AppDriver.waitUntil(() -> info.findViewById(R.id.paymentInfoIBANText) != null);
        assertEquals("Demo User", text(info, R.id.paymentInfoAccountOwnerText));
        assertEquals("Vellatro Media", text(info, R.id.paymentInfoCompanyText));
        assertEquals("XK05 1212 0123 4567 8906", text(info, R.id.paymentInfoIBANText));
        assertEquals("VELLXKPR", text(info, R.id.paymentInfoBICText));
        assertEquals("Example Bank", text(info, R.id.paymentInfoBankText));
    }

    @Test
    public void serverErrorShowsTheErrorAndStopsTheProgress() {
        MainActivity main = driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        // The failure is set up before the drawer item is clicked, so the first info request
        // already meets it.
        driver.server.fail("/control/info/info.xml");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuItemInfo, 0);
        final InfoActivity info = driver.follow(InfoActivity.class);
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Even with no data shown, the progress bar must be GONE: the error path has to stop the
        // progress as well as show the alert.
        assertEquals(View.GONE, info.findViewById(R.id.infoProgressBar).getVisibility());
    }

    /**
     * Reads a TextView's text as a String; it throws if the id is not a TextView on the activity's
     * screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
