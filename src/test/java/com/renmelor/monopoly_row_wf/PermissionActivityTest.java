package com.renmelor.monopoly_row_wf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest
{
    @Test
    public void smoke()
    {
        assertEquals("Monopoly", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
