/*
 * Declares one callback that receives the index of the selected rules page.
 */
package com.valledor;

/** Told which page of the rules is selected. */
public interface RuleNavigator {
    void onPageSelected(int position);
}
