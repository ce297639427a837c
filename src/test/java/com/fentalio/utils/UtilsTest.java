/*
 * Unit-tests three helpers without an activity. DateUtils.daysOfTwo gives the signed number of
 * whole days from today to a yyyy-MM-dd date. NetUtils.getResult turns a backend body into a call
 * of success or failed. CommonUtil.isFastCall is true when the previous call was within one
 * second.
 */
package com.fentalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentalio.bean.BaseResponse;
import com.fentalio.bean.UpdateVersion;
import com.fentalio.callback.HttpCallBack;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The rules that the app rests on: the cache date, the backend's answers and the card reader's
 * fast-call window.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static String daysFromToday(int days) {
        // days is multiplied by a long constant so the millisecond offset cannot overflow int; -7
        // gives a date one week back in the default zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void daysOfTwoCountsWholeDaysFromToday() {
        assertEquals(0, DateUtils.daysOfTwo(DateUtils.currentDate(), "yyyy-MM-dd"));
        assertEquals(-7, DateUtils.daysOfTwo(daysFromToday(-7), "yyyy-MM-dd"));
        assertEquals(3, DateUtils.daysOfTwo(daysFromToday(3), "yyyy-MM-dd"));
    }

    @Test
    public void getResultTellsSuccessFromFailure() {
        final String[] result = new String[1];
        HttpCallBack<UpdateVersion> callBack = new HttpCallBack<UpdateVersion>() {
            @Override
            public void success(String message, UpdateVersion data) {
                result[0] = "success " + data.getVerCode();
            }

            @Override
            public void failed(String message, int code, String errorMsg) {
                result[0] = "failed " + code + " " + errorMsg;
            }
        };
        java.lang.reflect.Type type = new TypeToken<BaseResponse<UpdateVersion>>() {
        }.getType();
        // A body with status N passes its code 40 and message to failed, and a body that is not
        // JSON, like the 502 page, reports code -1.
        NetUtils.getResult("version", "{\"status\":\"N\",\"code\":40,\"message\":\"no app\"}", type, callBack);
        assertEquals("failed 40 no app", result[0]);
        NetUtils.getResult("version", "<html>502 Bad Gateway</html>", type, callBack);
        assertTrue(result[0].startsWith("failed -1 "));
    }

    @Test
    public void isFastCallWithinOneSecond() throws Exception {
        // Sleeping just over one second first clears any earlier call, so the first call is not
        // fast, an immediate second one is, and after another second it is not fast again.
        Thread.sleep(1001);
        assertFalse(CommonUtil.isFastCall());
        assertTrue(CommonUtil.isFastCall());
        Thread.sleep(1001);
        assertFalse(CommonUtil.isFastCall());
    }
}
