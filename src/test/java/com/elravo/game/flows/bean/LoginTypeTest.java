/*
 * Checks that LoginType.fromCode returns the matching constant for a known code and UNKNOWN for
 * any other code, and that toCodeArray writes UNKNOWN out as each distinct unknown code it was
 * given, in first-seen order.
 */
package com.elravo.game.flows.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class LoginTypeTest {

    @Test
    public void unknownCodesAreRecordedOnceAndExpandInTheCodeArray() {
        assertSame(LoginType.GOOGLE, LoginType.fromCode(3));
        assertSame(LoginType.UNKNOWN, LoginType.fromCode(55));
        assertSame(LoginType.UNKNOWN, LoginType.fromCode(77));
        assertSame(LoginType.UNKNOWN, LoginType.fromCode(55));
        int[] codes = LoginType.toCodeArray(
                new ArrayList<>(Arrays.asList(LoginType.GOOGLE, LoginType.UNKNOWN)));
        // GOOGLE gives 3 and UNKNOWN expands to 55 then 77; 55 was looked up twice but appears
        // once.
        assertArrayEquals(new int[] {3, 55, 77}, codes);
        // A null list gives an empty array rather than failing.
        assertArrayEquals(new int[0], LoginType.toCodeArray(null));
    }
}
