package com.vellatro.kugotv.activities;

import static org.junit.Assert.assertFalse;

import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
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
    public void loginSyncsAndOpensMain() {
        driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        assertFalse(ChannelsDatabase.getInstance(AppDriver.app()).getGroupRepo().getAllGroups().isEmpty());
    }
}
