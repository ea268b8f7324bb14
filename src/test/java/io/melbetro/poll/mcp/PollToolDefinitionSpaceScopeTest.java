package io.melbetro.poll.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.melbetro.mcp.server.constant.Origin;
import io.melbetro.mcp.server.model.ActingIdentity;
import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.model.SpaceScopeDeclaration;
import io.melbetro.mcp.server.model.SpaceScopeRefusedException;
import io.melbetro.mcp.server.plugin.SpaceScopeResolver;
import io.melbetro.mcp.server.service.McpToolSpaceScopeService;
import io.melbetro.mcp.server.util.McpToolUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectProvider;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Pins the `space_scope` declarations shipped in `ai-tool-definitions.json`,
 * and runs them through the scoper itself.
 */
class PollToolDefinitionSpaceScopeTest {

  private static final String DEFINITIONS = "ai-tool-definitions.json";

  private static final Set<String> SPACE_READS = Set.of("list_space_polls");

  private static final Set<String> OBJECT_READS = Set.of("get_poll_results");

  private static final Set<String> SPACE_WRITES = Set.of("create_poll");

  // An argument-shaped NAME.  Catches `space_id`, `id`/`ids`, `spaceId`,
  // `space_name`; it cannot tell an identifier from a title that happens to
  // contain one, which is the limit of matching on names at all.
  private static final Pattern REFERENCE_SHAPED = Pattern.compile("(^|_)ids?$|[a-z]Ids?$|(?i:folder|space)");

  private static final JsonMapper MAPPER = JsonMapper.builder().build();

  private static final Map<String, String> SPACE_ROLES = Map.of("create_poll", "redactor");

  @Test
  void declaredToolsAreTheExpectedOnes() {
    Map<String, SimpleToolDefinition> declared = declaredTools();

    // An exact set, so scoping another tool fails here until it is sorted into one of the read,
    // write or object sets above.
    assertEquals(Set.of("create_poll", "get_poll_results", "list_space_polls"), declared.keySet());

    declared.forEach((name, tool) -> {
      boolean write = SPACE_WRITES.contains(name);
      assertNotNull(tool.getAnnotations(), name);
      // The service's own read/write split must agree with SPACE_WRITES for every scoped tool.
      assertEquals(!write, McpToolSpaceScopeService.isReadTool(tool), name);
      assertTrue(tool.getSpaceScope().isWellFormedFor(write), name);
    });

    SPACE_READS.forEach(name -> {
      SpaceScopeDeclaration scope = declared.get(name).getSpaceScope();
      assertTrue(scope.isSpaceKind(), name);
      assertEquals("space_id", scope.getSpaceArg(), name);
      // An absent space argument falls back to the scope.
      assertTrue(scope.isUseScopeWhenAbsent(), name);
    });

    SPACE_WRITES.forEach(name -> {
      SpaceScopeDeclaration scope = declared.get(name).getSpaceScope();
      assertTrue(scope.isSpaceKind(), name);
      assertEquals("space_id", scope.getSpaceArg(), name);
      // No fallback when a write's space is absent.
      assertNull(scope.getWhenAbsent(), name);
    });

    OBJECT_READS.forEach(name -> {
      SpaceScopeDeclaration scope = declared.get(name).getSpaceScope();
      assertTrue(scope.isObjectKind(), name);
      assertEquals("poll_id", scope.getObjectArg(), name);
      assertEquals("poll", scope.getResolver(), name);
    });
  }

  /**
   * A read accepts exactly its schema's properties; a write accepts a subset of
   * them and may leave out only reference-shaped ones.
   */
  @Test
  void acceptedArgumentsAreTheSchemaProperties() {
    declaredTools().forEach((name, tool) -> {
      // A LinkedHashSet keeps schema order, so assertion messages list properties as declared.
      Set<String> schema = new LinkedHashSet<>(properties(tool).propertyNames());
      Set<String> accepted = acceptedArguments(tool.getSpaceScope());

      if (McpToolSpaceScopeService.isReadTool(tool)) {
        assertEquals(schema, accepted, name);
      } else {
        // A write may not accept anything outside its schema, and whatever it drops must look like
        // a reference.
        assertTrue(schema.containsAll(accepted), name);
        schema.stream()
              .filter(argument -> !accepted.contains(argument))
              .forEach(argument -> assertTrue(isReferenceShaped(argument), name + " leaves out " + argument));
      }
    });
  }

  /** A write's allowed arguments hold no reference-shaped name. */
  @Test
  void writesAcceptNoReferenceBesidesTheirPlace() {
    declaredTools().forEach((name, tool) -> {
      if (McpToolSpaceScopeService.isReadTool(tool)) {
        return;
      }
      SpaceScopeDeclaration scope = tool.getSpaceScope();
      // A write with no allowed_args accepts nothing beyond its space argument.
      List<String> others = scope.getAllowedArgs() == null ? List.of() : scope.getAllowedArgs();
      others.forEach(argument -> assertFalse(isReferenceShaped(argument), name + " accepts " + argument));
    });

    // And the guard itself on names it must and must not match.
    for (String reference : List.of("id", "ids", "poll_id", "spaceId", "folderId", "Space", "space_id")) {
      assertTrue(isReferenceShaped(reference), reference);
    }
    for (String plain : List.of("question", "options", "duration", "message", "limit")) {
      assertFalse(isReferenceShaped(plain), plain);
    }
  }

  /** `vote_in_poll` ships without a space scope declaration. */
  @Test
  void voteInPollStaysUndeclaredUntilTheProductDecidesWhetherAnAgentMayVote() {
    List<SimpleToolDefinition> shipped = McpToolUtils.parseToolDefinitions(definitionsUrl());
    SimpleToolDefinition vote =
        shipped.stream().filter(tool -> "vote_in_poll".equals(tool.getName())).findFirst().orElseThrow();

    assertNull(vote.getSpaceScope());
  }

  /**
   * Runs the shipped definitions through the scoper, with a mocked `poll`
   * resolver, on both the accepted and the refused branch of every mode.
   */
  @Test
  void shippedDeclarationsAreEnforcedUnderASpaceScope() {
    SpaceScopeResolver resolver = mock(SpaceScopeResolver.class);
    when(resolver.getName()).thenReturn("poll");
    // Poll 7 resolves to space 12, the identities' scoped space; poll 8 resolves to 99, outside
    // it.
    when(resolver.spaceOf("7")).thenReturn(12L);
    when(resolver.spaceOf("8")).thenReturn(99L);
    ObjectProvider<SpaceScopeResolver> provider = mock(ObjectProvider.class);
    // A Stream can be consumed only once, so each call to orderedStream gets a fresh one;
    // thenReturn would hand a later caller an already used stream.
    when(provider.orderedStream()).thenAnswer(invocation -> Stream.of(resolver));

    McpToolSpaceScopeService service = new McpToolSpaceScopeService(provider);
    // Both identities are scoped to space 12 and differ only in origin: the MENTION one is refused
    // for create_poll, while the PROPOSAL one may write.
    ActingIdentity read = ActingIdentity.agent("agent-poll", "POLL_ASSISTANT", Origin.MENTION, 12L);
    ActingIdentity write = ActingIdentity.agent("agent-poll", "POLL_ASSISTANT", Origin.PROPOSAL, 12L);
    Map<String, SimpleToolDefinition> shipped =
        McpToolUtils.parseToolDefinitions(definitionsUrl()).stream().collect(Collectors.toMap(SimpleToolDefinition::getName, tool -> tool));

    // Object read: poll 7 is in the scoped space, poll 8 is not.
    String inSpace = "{\"poll_id\":7}";
    // An accepted call returns the arguments string unchanged.
    assertEquals(inSpace, service.enforce("get_poll_results", shipped.get("get_poll_results"), inSpace, read));
    String elsewhere = "{\"poll_id\":8}";
    assertThrows(SpaceScopeRefusedException.class,
                 () -> service.enforce("get_poll_results", shipped.get("get_poll_results"), elsewhere, read));

    // Space read: absent FILLS from the scope; anything else is COMPARED.
    String filled = service.enforce("list_space_polls", shipped.get("list_space_polls"), "{}", read);
    // The absent space_id is filled with 12, the space of the acting identity.
    assertEquals(12, MAPPER.readTree(filled).path("space_id").asInt());
    String otherSpaceList = "{\"space_id\":13}";
    assertThrows(SpaceScopeRefusedException.class,
                 () -> service.enforce("list_space_polls", shipped.get("list_space_polls"), otherSpaceList, read));

    // Space write: accepted only in the scoped space and under the writing identity.
    String create = "{\"space_id\":12,\"question\":\"Q\",\"options\":[\"a\",\"b\"],\"duration\":\"1day\"}";
    // A write in the scoped space passes through with its arguments untouched.
    assertEquals(create, service.enforce("create_poll", shipped.get("create_poll"), create, write));
    String createElsewhere = "{\"space_id\":13,\"question\":\"Q\",\"options\":[\"a\",\"b\"],\"duration\":\"1day\"}";
    assertThrows(SpaceScopeRefusedException.class,
                 () -> service.enforce("create_poll", shipped.get("create_poll"), createElsewhere, write));
    assertThrows(SpaceScopeRefusedException.class,
                 () -> service.enforce("create_poll", shipped.get("create_poll"), create, read));

    // The undeclared tool is refused on a space-scoped ask.
    String vote = "{\"poll_option_id\":10}";
    // With no space_scope declared, the call is refused under a space-scoped identity whatever its
    // arguments.
    assertThrows(SpaceScopeRefusedException.class,
                 () -> service.enforce("vote_in_poll", shipped.get("vote_in_poll"), vote, write));
  }

  private static boolean isReferenceShaped(String argument) {
    // find() rather than matches(), so the unanchored folder/space branch hits anywhere in a name,
    // in any case ("Space", "space_name").
    return REFERENCE_SHAPED.matcher(argument).find();
  }

  private static JsonNode properties(SimpleToolDefinition tool) {
    return MAPPER.readTree(tool.getInputSchema()).path("properties");
  }

  private static Set<String> acceptedArguments(SpaceScopeDeclaration scope) {
    Set<String> accepted = new LinkedHashSet<>();
    if (scope.getSpaceArg() != null) {
      accepted.add(scope.getSpaceArg());
    }
    if (scope.getObjectArg() != null) {
      accepted.add(scope.getObjectArg());
    }
    if (scope.getAllowedArgs() != null) {
      accepted.addAll(scope.getAllowedArgs());
    }
    if (scope.getFalseOnlyArgs() != null) {
      accepted.addAll(scope.getFalseOnlyArgs());
    }
    return accepted;
  }

  private URL definitionsUrl() {
    return getClass().getClassLoader().getResource(DEFINITIONS);
  }

  private Map<String, SimpleToolDefinition> declaredTools() {
    // Tools without a space_scope, such as vote_in_poll, are left out here. toMap throws on a
    // duplicate tool name.
    return McpToolUtils.parseToolDefinitions(definitionsUrl()).stream()
                       .filter(tool -> tool.getSpaceScope() != null)
                       .collect(Collectors.toMap(SimpleToolDefinition::getName, tool -> tool));
  }

  /**
   * Every space-scoped write declares a `space_role`, read from the shipped
   * definitions; a space-scoped read declares none.
   */
  @Test
  void spaceScopedWritesDeclareTheAskersSpaceRole() throws Exception {
    Map<String, String> roles = new HashMap<>();
    // Reads the raw JSON so that space_role and space_admin are checked exactly as written in the
    // file.
    JsonNode definitions = MAPPER.readTree(definitionsUrl().openStream());
    for (JsonNode tool : definitions.path("tools")) {
      String name = tool.path("name").asString();
      JsonNode scope = tool.path("space_scope");
      if (!scope.isObject()) {
        continue;
      }
      // A missing readOnlyHint counts as false, so an unannotated scoped tool is treated as a
      // write and must declare a space_role.
      if (tool.path("annotations").path("readOnlyHint").asBoolean(false)) {
        assertFalse(scope.has("space_role"), name);
        continue;
      }

      assertTrue(scope.has("space_role"), name);
      roles.put(name, scope.path("space_role").asString());

      // A tool declaring `space_admin` must require the manager role.
      if (scope.path("space_admin").asBoolean(false)) {
        assertEquals("manager", roles.get(name), name);
      }
    }

    // Whole-map equality, so a new scoped write fails until its role is added to SPACE_ROLES.
    assertEquals(SPACE_ROLES, roles);
  }
}
