/*
 * Fragment that, on Android 6.0 (API 23) and later, asks for runtime permissions named in its
 * arguments and passes the result to its host activity.
 */
package com.valledor;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionFragment extends Fragment {
   private static PermissionResultCallback callback;
   private static String permissionsKey = "permissions";
   private static String requestKey = "request";

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (Build.VERSION.SDK_INT >= 23) {
         // The arguments must already hold the permission list under "permissions" and the request
         // code under "request". Below API 23 nothing is requested, so no result arrives.
         ArrayList<String> permissions = this.getArguments().getStringArrayList(permissionsKey);
         String[] requested = permissions.toArray(new String[permissions.size() - 1]);
         int requestCode = this.getArguments().getInt(requestKey);
         this.requestPermissions(requested, requestCode);
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // The activity gets the same request code, permissions and grant results, so it can match
      // them to its own request.
      this.getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
   }
}
