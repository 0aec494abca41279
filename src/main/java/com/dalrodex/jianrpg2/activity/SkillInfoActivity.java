/*
 * Provides a static lookup from a skill counter type to a string resource id, found by reflection
 * on R.string.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;

import com.dalrodex.jianrpg2.R;
import com.valledor.Counters;

/** The screen about one skill; others reach it for the name of a skill. */
public final class SkillInfoActivity extends Activity {

    /**
     * The string resource with the skill's name: R.string.skill_name_&lt;skill in lower case&gt; when the
     * game has one, else the generic skill name.
     */
    public static int getSkillNameRes(Counters.CounterType skill) {
        try {
            // A type named ABC looks for the field skill_name_abc; when no such field exists, the
            // reflective exception leads to the generic skill_name.
            return R.string.class.getField("skill_name_" + skill.name().toLowerCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            return R.string.skill_name;
        }
    }
}
