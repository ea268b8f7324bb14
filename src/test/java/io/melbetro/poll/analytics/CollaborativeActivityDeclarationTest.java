/*
 * Loads the analytics declaration JSON from the test classpath and checks its shape. It must name
 * only the Poll module and only the votePoll operation, and carry none of three optional keys. Its
 * labels must point at the expected help title and counted-message keys.
 */
package io.melbetro.poll.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.ObjectMapper;

class CollaborativeActivityDeclarationTest {

  private static final String        DECLARATION_FILE = "analytics-collaborative-activities.json";

  @Test
  void theDeclarationCountsTheVoteAndNotThePollCreation() throws IOException { // NOSONAR
    Map<String, Object> declaration;
    // getResourceAsStream returns null when the file is not on the classpath, so the assertNotNull
    // below fails with a message instead of the parser failing on a null stream.
    try (InputStream content = getClass().getClassLoader().getResourceAsStream(DECLARATION_FILE)) {
      assertNotNull(content, "the declaration ships at the root of poll-services, which lands in /lib");
      // Read into an untyped map, so JSON arrays come back as Lists, and List.equals makes the
      // List.of comparisons below pass on equal elements.
      declaration = new ObjectMapper().readValue(content, Map.class);
    }

    assertEquals(List.of("Poll"), declaration.get("modules"));
    assertEquals(List.of("votePoll"), declaration.get("operations"));
    assertFalse(((List<?>) declaration.get("operations")).contains("createPoll"),
                "the post a poll creates carries the count");
    // Adding any of these three keys to the JSON fails the test.
    assertFalse(declaration.containsKey("legacyOperations"));
    assertFalse(declaration.containsKey("excludedActivityTypes"));
    assertFalse(declaration.containsKey("browserOperations"));

    @SuppressWarnings("unchecked")
    Map<String, Object> labels = (Map<String, Object>) declaration.get("labels");
    assertEquals("poll.collaborativeActivity.help.title", labels.get("title"));
    assertEquals(List.of("poll.collaborativeActivity.help.counted"), labels.get("counted"));
  }

}
