package com.weltaren.collectors.start;

import static org.junit.Assert.*;

import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.collectionSelector.CollectionSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void launchReachesTheCollectionList() {
        CollectionSelector s = App.launch();
        System.out.println("SCREEN " + App.screenTexts(s));
    }

    @Test
    public void openCollection() {
        CollectionActivity a = App.openCollection("it25");
        System.out.println("SCREEN " + App.screenTexts(a));
    }
}
