/*
 * Signs a parameter map with SecuritySettings.setting and feeds the signed result to
 * SecurityChecker.check. It expects 0 for an untouched request and distinct nonzero codes for one
 * that is altered, one stripped of restauth, and one backdated.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;

import com.dalteria.common.permission.SecurityChecker;
import com.dalteria.common.permission.SecuritySettings;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The request signature that the app adds and the backend checks. */
public class SecuritySettingsTest {

    /**
     * The input has a null uid and a note holding '*', space and '&', so signing must cope with
     * both. Each signed pair is stored as a one-element array, which is the shape check reads.
     */
    private static Map<String, String[]> signed(String mobile) {
        Map<String, String[]> params = new HashMap<>();
        params.put("mobile", new String[] {mobile});
        params.put("uid", new String[] {null});
        params.put("note", new String[] {"a*b c&d"});
        Map<String, String[]> sent = new HashMap<>();
        List<SecuritySettings.Params> list = SecuritySettings.setting(params);
        for (SecuritySettings.Params p : list) {
            sent.put(p.getKey(), new String[] {p.getValue()});
        }
        return sent;
    }

    @Test
    public void goodRequestPassesWhileStaleOrAlteredOnesAreRefused() {
        Map<String, String[]> good = signed("13800000001");
        assertEquals(0, SecurityChecker.check(good));

        Map<String, String[]> altered = signed("13800000001");
        altered.put("mobile", new String[] {"13800000002"});
        // Changing a signed value afterwards gives 303.
        assertEquals(303, SecurityChecker.check(altered));

        Map<String, String[]> unsigned = signed("13800000001");
        unsigned.remove("restauth");
        // A request with no restauth entry gives 301.
        assertEquals(301, SecurityChecker.check(unsigned));

        Map<String, String[]> stale = signed("13800000001");
        long sent = Long.parseLong(stale.get("resttime")[0]);
        // resttime is moved back by 101*60 = 6060 from the value signing wrote, and the checker
        // answers 302.
        stale.put("resttime", new String[] {String.valueOf(sent - 101 * 60)});
        assertEquals(302, SecurityChecker.check(stale));
    }
}
