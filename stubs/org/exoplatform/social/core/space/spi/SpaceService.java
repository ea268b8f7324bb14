// Stand-in for the platform's SpaceService: spaces kept by id, in memory.
package org.exoplatform.social.core.space.spi;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.exoplatform.social.core.space.model.Space;

public class SpaceService {

  private final Map<String, Space> spaces = new ConcurrentHashMap<>();

  public void addSpace(Space space) {
    spaces.put(space.getId(), space);
  }

  public Space getSpaceById(String spaceId) {
    return spaceId == null ? null : spaces.get(spaceId);
  }

  public boolean isMember(Space space, String userId) {
    return space.getMembers() != null && Arrays.asList(space.getMembers()).contains(userId);
  }

}
