/*
 * Maps a PersonalInfoBody to and from flat preference entries, one key per profile field, using
 * the setters and getters inherited from PrefUtil. putPersonalInfo writes the fields,
 * getPersonalInfo builds a new body from the same keys, and clearPersonalInfo removes them in one
 * editor commit. clearAccount separately drops the stored credential and token keys. Because put
 * skips empty strings, writing and then reading is not a plain round trip: a field that arrives
 * empty keeps the last non-empty value written until clearPersonalInfo runs.
 */
package com.telvara.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavilio.util.PrefUtil;
import com.telvara.manager.entity.PersonalInfoBody;

public class BKPrefUtil extends PrefUtil
{

    /**
     * Only name and the numeric fields are written every time; every other string is written only
     * when non-empty, so a profile with an empty mobile leaves the previously saved mobile in
     * place. base_profile is read without a check, so callers must supply it.
     */
    public static void putPersonalInfo(PersonalInfoBody personalInfoBody)
    {
        PersonalInfoBody.BaseProfile baseProfile = personalInfoBody.base_profile;
        setString("name", baseProfile.name);
        if (!TextUtils.isEmpty(baseProfile.sex)) {
            setString("sex", baseProfile.sex);
        }
        if (!TextUtils.isEmpty(baseProfile.avatar)) {
            setString("avatar", baseProfile.avatar);
        }
        if (!TextUtils.isEmpty(baseProfile.mobile)) {
            setString("mobile", baseProfile.mobile);
        }
        if (!TextUtils.isEmpty(baseProfile.account_balance)) {
            setString("account_balance", baseProfile.account_balance);
        }
        if (!TextUtils.isEmpty(baseProfile.remaining_cashback_amount)) {
            setString("remaining_cashback_amount", baseProfile.remaining_cashback_amount);
        }
        if (!TextUtils.isEmpty(baseProfile.invitation_count)) {
            setString("invitation_count", baseProfile.invitation_count);
        }
        // Primitive fields have no empty state, so they are always overwritten, including with 0.
        setLong("org_id", baseProfile.org_id);
        setInt("check_in_status", baseProfile.check_in_status);
        setInt("is_pay_course", baseProfile.is_pay_course);
        setInt("period", baseProfile.period);
        setInt("unread_message_count", baseProfile.unread_message_count);
        PersonalInfoBody.AuthenticationProfile authenticationProfile = personalInfoBody.authentication_profile;
        // A missing authentication_profile skips this whole block, leaving every stored
        // authentication key unchanged, certification_status included.
        if (authenticationProfile != null) {
            if (!TextUtils.isEmpty(authenticationProfile.real_name)) {
                setString("real_name", authenticationProfile.real_name);
            }
            if (!TextUtils.isEmpty(authenticationProfile.school)) {
                setString("school", authenticationProfile.school);
            }
            if (!TextUtils.isEmpty(authenticationProfile.major)) {
                setString("major", authenticationProfile.major);
            }
            if (!TextUtils.isEmpty(authenticationProfile.birthday)) {
                setString("birthday", authenticationProfile.birthday);
            }
            setInt("certification_status", authenticationProfile.certification_status);
            if (!TextUtils.isEmpty(authenticationProfile.certification_time)) {
                setString("certification_time", authenticationProfile.certification_time);
            }
            if (!TextUtils.isEmpty(authenticationProfile.zhifubao_account)) {
                setString("zhifubao_account", authenticationProfile.zhifubao_account);
            }
            if (!TextUtils.isEmpty(authenticationProfile.certification_picture)) {
                setString("certification_picture", authenticationProfile.certification_picture);
            }
        }
    }

    /**
     * Always returns a body with both base_profile and authentication_profile allocated, even when
     * nothing was ever stored, so callers need no null check on the sub-objects. The values are
     * whatever PrefUtil returns for absent keys.
     */
    public static PersonalInfoBody getPersonalInfo()
    {
        PersonalInfoBody personalInfoBody = new PersonalInfoBody();
        // BaseProfile and AuthenticationProfile are created through the outer instance, because
        // inner classes require an enclosing object.
        PersonalInfoBody.BaseProfile baseProfile =personalInfoBody.new BaseProfile();
        personalInfoBody.base_profile = baseProfile;
        baseProfile.name = getString("name");
        baseProfile.sex = getString("sex");
        baseProfile.avatar = getString("avatar");
        baseProfile.mobile = getString("mobile");
        baseProfile.account_balance = getString("account_balance");
        baseProfile.remaining_cashback_amount = getString("remaining_cashback_amount");
        baseProfile.invitation_count = getString("invitation_count");
        // org_id is the only read with an explicit fallback: 0L when the key is absent.
        baseProfile.org_id = getLong("org_id", 0L);
        baseProfile.check_in_status = getInt("check_in_status");
        baseProfile.is_pay_course = getInt("is_pay_course");
        baseProfile.period = getInt("period");
        baseProfile.unread_message_count = getInt("unread_message_count");

        PersonalInfoBody.AuthenticationProfile authenticationProfile = personalInfoBody.new AuthenticationProfile();
        personalInfoBody.authentication_profile = authenticationProfile;
        authenticationProfile.real_name = getString("real_name");
        authenticationProfile.school = getString("school");
        authenticationProfile.major = getString("major");
        authenticationProfile.birthday = getString("birthday");
        authenticationProfile.certification_status = getInt("certification_status");
        authenticationProfile.certification_time = getString("certification_time");
        authenticationProfile.zhifubao_account = getString("zhifubao_account");
        authenticationProfile.certification_picture = getString("certification_picture");
        return personalInfoBody;
    }

    /**
     * Removes every key putPersonalInfo can write, plus choose_city, which this class never
     * writes. commit() applies all the removals together and blocks until they are saved.
     */
    public static void clearPersonalInfo()
    {
        SharedPreferences.Editor editor = getPref().edit();
        editor.remove("name");
        editor.remove("sex");
        editor.remove("avatar");
        editor.remove("mobile");
        editor.remove("account_balance");
        editor.remove("remaining_cashback_amount");
        editor.remove("invitation_count");
        editor.remove("org_id");
        editor.remove("check_in_status");
        editor.remove("is_pay_course");
        editor.remove("period");
        editor.remove("unread_message_count");
        editor.remove("real_name");
        editor.remove("school");
        editor.remove("major");
        editor.remove("birthday");
        editor.remove("certification_status");
        editor.remove("certification_time");
        editor.remove("zhifubao_account");
        editor.remove("certification_picture");
        editor.remove("choose_city");
        editor.commit();
    }

    /**
     * Clears only the credential and token keys and leaves profile data in place; to remove both,
     * call clearPersonalInfo as well.
     */
    public static void clearAccount()
    {
        SharedPreferences.Editor editor = getPref().edit();
        editor.remove("password");
        editor.remove("username");
        editor.remove("refresh_token");
        editor.remove("access_token");
        editor.remove("hi_si_hi_token");
        editor.commit();
    }

}
