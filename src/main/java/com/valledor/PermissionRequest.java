/*
 * Holds one permission request's settings: the permission names, the request code, the dialog
 * texts, a theme value and the helper that issues it. The names array is cloned both in the
 * constructor and in getPerms, so neither the caller's array nor a returned one can change the
 * request's own. The entries list is kept as passed. Equality and hash use only the names, in
 * order, and the request code, so requests that differ only in texts, theme or helper are equal.
 */
package com.valledor;

import java.util.Arrays;
import java.util.List;

/**
 * The getters map fields to roles: title is the rationale, subtitle the positive button text, tag
 * the negative button text and count the theme.
 */
public final class PermissionRequest {
   private final PermissionHelper owner;
   private final String[] names;
   private final int level;
   private final List<ScopedItem> entries;
   private final String title;
   private final String subtitle;
   private final String tag;
   private final int count;

   PermissionRequest(PermissionHelper owner, String[] names, int level, List<ScopedItem> entries, String title, String subtitle, String tag, int count) {
      this.owner = owner;
      this.names = (String[])names.clone();
      this.level = level;
      this.entries = entries;
      this.title = title;
      this.subtitle = subtitle;
      this.tag = tag;
      this.count = count;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other != null) {
            Class otherClass = other.getClass();
            if (PermissionRequest.class == otherClass) {
               PermissionRequest that = (PermissionRequest)other;
               // Arrays.equals compares element by element, so the same permissions listed in
               // another order make two requests unequal.
               return Arrays.equals(this.names, that.names) && this.level == that.level;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Example: names ["a"] and level 5 give (31 + 97) * 31 + 5 = 3973.
      return Arrays.hashCode(this.names) * 31 + this.level;
   }

   @Override
   public String toString() {
      // Inserting at 0 into an empty builder places the first label at the start, as append would;
      // title, subtitle and tag are each followed by a single quote, and the text ends with '}'.
      return new StringBuilder()
         .insert(0, LabelDecoder.decode(""))
         .append(this.owner)
         .append(TraitsInfoPanel.decryptString(""))
         .append(Arrays.toString(this.names))
         .append(LabelDecoder.decode(""))
         .append(this.level)
         .append(TraitsInfoPanel.decryptString(""))
         .append(this.title)
         .append('\'')
         .append(LabelDecoder.decode(""))
         .append(this.subtitle)
         .append('\'')
         .append(TraitsInfoPanel.decryptString(""))
         .append(this.tag)
         .append('\'')
         .append(LabelDecoder.decode(""))
         .append(this.count)
         .append('}')
         .toString();
   }

   public int getTheme() {
      return this.count;
   }

   public String getNegativeButtonText() {
      return this.tag;
   }

   public String getRationale() {
      return this.title;
   }

   public List<ScopedItem> getEntries() {
      return this.entries;
   }

   public String[] getPerms() {
      // Hands out a copy, so a caller editing the array leaves the request unchanged.
      return (String[])this.names.clone();
   }

   public PermissionHelper getHelper() {
      return this.owner;
   }

   public String getPositiveButtonText() {
      return this.subtitle;
   }

   public int getRequestCode() {
      return this.level;
   }
}
