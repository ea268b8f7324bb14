/*
 * Tests PollSpaceScopeResolver against a mocked PollService, stubbing getPollSpaceId per test and
 * checking what spaceOf returns for each id. A space id of 0 comes back as null, ids other than
 * plain digits never reach the service, and failed lookups yield null rather than an exception.
 */
package io.melbetro.poll.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.melbetro.poll.service.PollService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentMatchers;

/**
 * The resolver maps a poll to the space it lives in through
 * {@code getPollSpaceId}.
 */
class PollSpaceScopeResolverTest {

  private PollService    pollService;

  private PollSpaceScopeResolver resolver;

  @BeforeEach
  void setUp() {
    // A fresh mock for each test keeps stubs and verify counts from leaking between tests.
    pollService = mock(PollService.class);
    resolver = new PollSpaceScopeResolver(pollService);
  }

  @Test
  void pollOfASpaceBelongsToThatSpace() {
    when(pollService.getPollSpaceId(7L)).thenReturn(12L);

    assertEquals("poll", resolver.getName());
    // The second call checks that the name stays the same across calls.
    assertEquals("poll", resolver.getName());
    assertEquals(12L, resolver.spaceOf("7"));
  }

  @Test
  void pollOfNoSpaceBelongsToNone() {
    // The service signals "no space" with 0, which the resolver turns into null.
    when(pollService.getPollSpaceId(7L)).thenReturn(0L);

    assertNull(resolver.spaceOf("7"));
  }

  @Test
  void missingPollBelongsToNone() {
    when(pollService.getPollSpaceId(8L)).thenReturn(0L);

    assertNull(resolver.spaceOf("8"));
  }

  @Test
  void nonNumericIdIsNeverLookedUp() {
    // Only plain digits are looked up: letters, spaces, signs, empty and null ids are not.
    assertNull(resolver.spaceOf("abc"));
    assertNull(resolver.spaceOf("7 "));
    assertNull(resolver.spaceOf("-7"));
    assertNull(resolver.spaceOf(""));
    assertNull(resolver.spaceOf(null));
    // This proves that none of the five ids above caused a lookup.
    verify(pollService, never()).getPollSpaceId(ArgumentMatchers.anyLong());
  }

  @Test
  void failingLookupBelongsToNone() {
    // The exception must be absorbed, not propagated to the caller.
    when(pollService.getPollSpaceId(9L)).thenThrow(new IllegalStateException("database down"));

    assertNull(resolver.spaceOf("9"));
    // Twenty-three digits exceed the long range, so this id cannot become a poll number.
    assertNull(resolver.spaceOf("99999999999999999999999"));
  }

}
