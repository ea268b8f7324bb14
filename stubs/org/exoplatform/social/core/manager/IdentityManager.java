// Stand-in for the platform's IdentityManager: one identity per user name, in memory.
package org.exoplatform.social.core.manager;

import java.util.HashMap;
import java.util.Map;

import org.exoplatform.social.core.identity.model.Identity;

public class IdentityManager {

  private final Map<String, Identity> identities = new HashMap<>();

  /** The user's identity, created with the next id on first ask. */
  public synchronized Identity getOrCreateUserIdentity(String userName) {
    return identities.computeIfAbsent(userName, name -> new Identity(String.valueOf(identities.size() + 1)));
  }

}
