/*
 * Checks the exact message IDCardVerification.IDCardValidate returns for each rule: a check
 * character that must match the first seventeen digits, then length, characters and region, then
 * the birth date.
 */
package com.tools.classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The resident ID number check behind C4, L4 and R2 (through RegexUtil.isIDNum). */
public class IDCardVerificationTest {

    private static final String VALID = "该身份证有效！";

    @Test
    public void checkCharacterFollowsTheWeightedSum() throws Exception {
        // The same seventeen digits pass ending in X or x but fail ending in 1, so the last
        // character is derived from the rest and its case is ignored.
        assertEquals(VALID, IDCardVerification.IDCardValidate("11010519491231002X"));
        assertEquals(VALID, IDCardVerification.IDCardValidate("11010519491231002x"));
        assertEquals(VALID, IDCardVerification.IDCardValidate("440308199901010012"));
        assertEquals("身份证无效，不是合法的身份证号码。", IDCardVerification.IDCardValidate("110105194912310021"));
        assertEquals("身份证无效，不是合法的身份证号码。", IDCardVerification.IDCardValidate("440308199901010021"));
    }

    @Test
    public void lengthCharactersAndRegion() throws Exception {
        // Fifteen digits fail here, although RegexUtil.isIDCard accepts that form.
        assertEquals("身份证号码长度应该为18位。", IDCardVerification.IDCardValidate("110105491231002"));
        assertEquals("身份证号码长度应该为18位。", IDCardVerification.IDCardValidate("11010519491231002X1"));
        assertEquals("身份证号码除最后一位外，都应为数字；最后一位应为数字或X。",
                IDCardVerification.IDCardValidate("1101051949123A002X"));
        assertEquals("身份证号码除最后一位外，都应为数字；最后一位应为数字或X。",
                IDCardVerification.IDCardValidate("11010519491231002Y"));
        assertEquals("身份证地区编码错误。", IDCardVerification.IDCardValidate("99010519491231002X"));
    }

    @Test
    public void birthDateMustBeARealPastDay() throws Exception {
        // 2000 is a leap year, so 29 February exists; 2001-02-29 and 1999-02-30 do not, month 13
        // and year 1899 give the birthday message, and a 2099 birth falls outside the range.
        assertEquals(VALID, IDCardVerification.IDCardValidate("110105200002290013"));
        assertEquals("身份证日期无效。", IDCardVerification.IDCardValidate("110105200102290010"));
        assertEquals("身份证日期无效。", IDCardVerification.IDCardValidate("110105199902300020"));
        assertEquals("身份证生日无效。", IDCardVerification.IDCardValidate("110105194913310020"));
        assertEquals("身份证生日无效。", IDCardVerification.IDCardValidate("110105189912310015"));
        assertEquals("身份证生日不在有效范围。", IDCardVerification.IDCardValidate("110105209901010020"));
    }
}
