package com.lambda.app_sharer;

import static org.junit.Assert.assertEquals;

import com.lambda.app_sharer.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
    }

    @Test
    public void startListsUserAppsByName() {
        MainActivity activity = TestDevice.startMain();
        assertEquals(Arrays.asList("Alpha Notes 1.0", "App Sharer 1.0", "Mail Box 2.1", "Zeta Game 3.0"),
                TestDevice.titles(activity));
    }
}
