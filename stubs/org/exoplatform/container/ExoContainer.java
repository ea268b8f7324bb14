// Stand-in for the platform's container: only the profile check that the add-on calls.
package org.exoplatform.container;

import java.util.Arrays;

public class ExoContainer {

  private ExoContainer() {
  }

  /** True when the name is one of the comma-separated profiles of the system property exo.profiles. */
  public static boolean hasProfile(String profileName) {
    return Arrays.stream(System.getProperty("exo.profiles", "").split(","))
                 .anyMatch(profile -> profile.trim().equals(profileName));
  }

}
