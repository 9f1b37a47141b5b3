/*
 * Tests Election_2 by starting from the known-good election of valid() and breaking or changing
 * one thing at a time. It covers rule checks, candidate and vote edits, the begin and end window,
 * and a save and load round trip through an XML file.
 */
package Election;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class Election_2Test {

	/**
	 * Three candidates with ids 0 to 2, blank votes allowed, min and max votes both 1, and one
	 * vote type with id 1. The first test below asserts that this election is in progress as
	 * built.
	 */
	private static Election_2 valid() {
		Election_2 e = new Election_2();
		e.setName("Eleccions");
		e.setDescription("Prova");
		e.setCensus("cens.xml");
		e.beginIn(-60);
		e.endIn(60);
		e.addCandidate(0, "A", "Primer");
		e.addCandidate(1, "B", "Segon");
		e.addCandidate(2, "C", "Tercer");
		e.allowBlankVotes();
		e.setMinVotes(1);
		e.setMaxVotes(1);
		e.addVote(1, "Vot", 0, 1);
		return e;
	}

	/**
	 * A broken rule is seen only as a NullPointerException from the getter. Any other exception,
	 * or none, fails the test.
	 */
	private static void refused(Election_2 e) {
		try {
			e.getName();
			fail("checkInfo accepted it");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void checkInfoRefusesBrokenRules() {
		Election_2 e = valid();
		e.setName(null);
		refused(e);

		e = valid();
		e.setMinVotes(0);
		refused(e);

		e = valid();
		e.setMaxVotes(4);
		refused(e);

		e = valid();
		// Null arguments leave those fields as they were, as candidatesAndVotesChange shows, so
		// only the last field is changed here, to 2.
		e.changeVote(1, null, null, 2);
		refused(e);

		e = valid();
		e.addVote(2, "Preferent", 2, 1);
		refused(e);

		e = valid();
		// The duplicate id throws at addCandidate itself, and candidate 1 keeps its name B.
		try {
			e.addCandidate(1, "D", "Repetit");
			fail("a duplicate id was added");
		} catch (NullPointerException expected) {
		}
		assertEquals("B", e.getCandidateById(1).getName());
	}

	@Test
	public void candidatesAndVotesChange() {
		Election_2 e = valid();
		e.changeCandidateById(1, null, "Nova");
		assertEquals("B", e.getCandidateById(1).getName());
		assertEquals("Nova", e.getCandidateById(1).getDescription());
		assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(e.getCandidatesId().toArray()));

		e.addCandidate(3, "a", "Quart");
		// Both A (id 0) and a (id 3) go, so the name match ignores case, leaving ids 1 and 2 with
		// 2 as the highest. getVoteByName("sí") below finds Sí the same way.
		e.deleteAllCandidatesWithName("A");
		assertEquals(Arrays.asList(1, 2), Arrays.asList(e.getCandidatesId().toArray()));
		assertEquals(Integer.valueOf(2), e.getMaxCandidateId());

		e.changeVote(1, "Sí", null, null);
		assertEquals("Sí", e.getVoteById(1).getName());
		assertEquals(Integer.valueOf(1), e.getVoteByName("sí").getMaxVotes());
	}

	@Test
	public void inProgressIncludesBeginAndExcludesEnd() {
		// A begin date of now counts as begun and an end date of now counts as finished, so an
		// election whose begin and end are both now is not in progress.
		Election_2 e = valid();
		assertTrue(e.inProgress());
		e.setBeginDate(new Date(System.currentTimeMillis() + 60000));
		assertFalse(e.inProgress());
		e = valid();
		e.setBeginDate(new Date());
		assertTrue(e.hasBegan());
		e.setEndDate(new Date());
		assertTrue(e.hasFinished());
		assertFalse(e.inProgress());
	}

	@Test
	public void savedSettingsLoadBackWithBlankVotesOnAndOff() throws Exception {
		File file = File.createTempFile("election", ".xml");
		file.deleteOnExit();
		for (boolean blank : new boolean[] {true, false}) {
			Election_2 e = valid();
			e.allowBlankVotes(blank);
			e.saveSettings(file.getPath());
			Election_2 loaded = new Election_2(file.getPath());
			assertEquals(blank, loaded.blankVotesAllowed());
			assertEquals("Eleccions", loaded.getName());
			assertEquals(Integer.valueOf(3), loaded.getCandidateNumber());
			assertEquals(Integer.valueOf(1), loaded.getMaxVotes());
			// End dates are compared in whole minutes (getTime()/60000), so only the minute must
			// survive the file.
			assertEquals(e.getEndDate().getTime() / 60000, loaded.getEndDate().getTime() / 60000);
			assertEquals("Vot", loaded.getVoteById(1).getName());
		}
	}
}
