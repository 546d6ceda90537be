/*
 * Runs small scripts through ScriptInterpreter with a Recorder that logs each command it is
 * handed. The tests cover argument parsing, $1 parameters, variables, nested if/else, return, and
 * invoking a missing function. script() feeds the lines, then calls load(), which must come before
 * invoke(). The last test checks the wait set that decides which event types the interpreter
 * accepts.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.event.Event;

import java.util.Vector;

import org.junit.Test;

public class ScriptInterpreterTest {

	/** Records each command with its arguments; "ask" answers with its first argument. */
	static class Recorder extends ScriptInterpreter {
		/**
		 * Each entry is the command name followed by its argument vector, e.g. "moveto[12, -5]".
		 */
		final Vector calls = new Vector();

		@Override
		public Object handleCommand(String name, Vector args) {
			calls.addElement(name + args);
			// The result is otherwise the call's position in the log, so each call yields a
			// distinct nonzero value.
			return name.equals("ask") ? args.elementAt(0) : new Integer(calls.size());
		}

		@Override
		public void onReply(Event reply) {
		}
	}

	private static Recorder script(String text) {
		Recorder r = new Recorder();
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Each line gets a trailing "\r" as its terminator before it is added; load() then
			// parses the lines.
			r.addLine(lines[i] + "\r");
		}
		r.load();
		return r;
	}

	@Test
	public void commandsGetIntegersStringsAndTheFunctionsArguments() {
		Recorder r = script("# talk\nfunction onClick\n  showDlg 2 0 \"ds:Hello there|\" word\n  moveto $1 -5\nend\nfunction other\n  never\nend");
		Vector args = new Vector();
		args.addElement(new Integer(12));
		r.invoke("onClick", args);
		// Names arrive lowercased (showDlg → showdlg), numbers as Integers, and a quoted text
		// without its quotes. $1 becomes the first argument, 12, while the other function's body
		// never runs.
		assertEquals("[showdlg[2, 0, ds:Hello there|, word], moveto[12, -5]]", r.calls.toString());
		Vector first = new Vector();
		assertNull(r.invoke("missing", first));
	}

	@Test
	public void variablesHoldResultsAndIfElseChooses() {
		// Here $a = 3 and $b = "x". 3 > 2 and $b == x pick "yes". A nonzero $a runs "after". $a !=
		// 3 is false, so no3 is skipped.
		Recorder r = script("function f\n $a = ask 3\n $b = \"x\"\n if $a > 2\n  if $b == x\n   yes $a $b\n  else\n   no1\n  end\n else\n  no2\n end\n if $a\n  after\n end\n if $a != 3\n  no3\n end\nend");
		r.invoke("f", null);
		assertEquals("[ask[3], yes[3, x], after[]]", r.calls.toString());
	}

	@Test
	public void returnLeavesTheFunctionAndItsValueIsTheLastResult() {
		Recorder r = script("function f\n one\n $z = ask 0\n if $z\n  never\n end\n return\n two\nend");
		Object result = r.invoke("f", null);
		assertEquals("[one[], ask[0]]", r.calls.toString());
		// $z holds 0, so its if is false. return stops before "two", and the function's value is
		// the last command result, 0.
		assertEquals(new Integer(0), result);
	}

	@Test
	public void theRunnerAcceptsOnlyTheTypesItWaitsFor() {
		Recorder r = script("");
		assertFalse(r.accepts(1));
		r.addWait(1);
		r.addWait(65536);
		// waitDepth counts the waited types, here 1 and 65536.
		assertEquals(2, r.waitDepth());
		assertTrue(r.accepts(65536));
		assertFalse(r.accepts(4));
		// Removing one type leaves the others accepted.
		r.removeWait(65536);
		assertFalse(r.accepts(65536));
		assertTrue(r.accepts(1));
	}
}
