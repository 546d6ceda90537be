/*
 * Interprets line-based scripts for a Behavior. Lines are added first, load indexes each
 * function's line range, and invoke walks that range with a fresh StateInfo frame, turning each
 * command line into a handleCommand call. Control flow needs no parse tree, because blockEnd
 * rescans the lines and counts nested if/end pairs to find jump targets. waits is a separate list
 * of event types that accepts checks, and every delivered event goes to onReply.
 */
package app.state;

import app.core.Behavior;
import app.event.Event;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the game's scripts. A script is plain text, one statement a line:
 *
 * <pre>
 * # a comment
 * function onClick
 *     breakgame
 *     showdlg 2 0 "ds:Hello|"
 *     $answer = getvariable "choiceGroupIndex"
 *     if $answer == 1
 *         println "first"
 *     else
 *         println "other"
 *     end
 *     continuegame
 * end
 * </pre>
 *
 * A statement is a command with its arguments, separated by blanks: a number is passed as an
 * Integer, a text in double quotes or a bare word as a String, $name as the value of a variable
 * and $1, $2 ... as the function's own arguments. "$name = command ..." keeps the command's
 * result, "$name = value" a value. "if a op b" (op one of == != &lt; &gt; &lt;= &gt;=) or
 * "if a" (true unless empty or 0) runs the lines up to its "else" or "end"; "return" leaves the
 * function. Commands go to {@link #handleCommand} in lower case.
 */
public abstract class ScriptInterpreter extends Behavior {

	/**
	 * Holds the trimmed script lines; indexes into this list are the line numbers stored in
	 * functions and in each frame.
	 */
	private final Vector lines = new Vector();

	/**
	 * Function name to the numbers of its first and last line.
	 */
	private final Hashtable functions = new Hashtable();

	/**
	 * The event types this script waits for, innermost last.
	 */
	private final Vector waits = new Vector();

	public final void addLine(String line) {
		lines.addElement(line.trim());
	}

	/**
	 * Finds the functions of the script; runs before {@link #invoke}.
	 */
	@Override
	public final void load() {
		functions.clear();
		for (int i = 0; i < lines.size(); i++) {
			String[] words = split(line(i));
			if (words.length == 2 && words[0].equals("function")) {
				// Example: the lines function f, if $1, x, end, end give blockEnd(1) = 4, because
				// the if raises the depth to 1, the first end lowers it and the second end closes
				// the function, so the range is {1, 4}. Jumping i to 4 keeps the body from being
				// scanned for nested function lines.
				int end = blockEnd(i + 1, false);
				functions.put(words[1], new int[] { i + 1, end });
				i = end;
			}
		}
		super.load();
	}

	/**
	 * Runs a function on the calling thread and returns its last command result; null for a
	 * function the script lacks.
	 */
	public final Object invoke(String function, Vector args) {
		int[] range = (int[]) functions.get(function);
		if (range == null) {
			return null;
		}
		StateInfo frame = new StateInfo(this);
		frame.nextLine = range[0];
		frame.endLine = range[1];
		if (args != null) {
			for (int i = 0; i < args.size(); i++) {
				frame.args.addElement(args.elementAt(i));
			}
		}
		Object result = null;
		// endLine is the function's closing end and is never run. A true if just falls through,
		// while a false one jumps past its else or end. Reaching an else means the if branch ran,
		// so control skips past the end. Lines with if, else, end or a comment leave result
		// unchanged.
		while (frame.nextLine < frame.endLine) {
			String[] words = split(line(frame.nextLine));
			frame.nextLine++;
			if (words.length == 0 || words[0].startsWith("#")) {
				continue;
			}
			if (words[0].equals("return")) {
				break;
			} else if (words[0].equals("if")) {
				if (!test(words, frame)) {
					frame.nextLine = blockEnd(frame.nextLine, true) + 1;
				}
			} else if (words[0].equals("else")) {
				frame.nextLine = blockEnd(frame.nextLine, false) + 1;
			} else if (!words[0].equals("end")) {
				result = run(words, frame);
			}
		}
		return result;
	}

	public abstract Object handleCommand(String name, Vector args);

	public abstract void onReply(Event reply);

	@Override
	public final void handleEvent(Event e) {
		onReply(e);
	}

	public final int waitDepth() {
		return waits.size();
	}

	public final void addWait(int type) {
		waits.addElement(new Integer(type));
	}

	public final void removeWait(int type) {
		waits.removeElement(new Integer(type));
	}

	@Override
	public final boolean accepts(int type) {
		return waits.contains(new Integer(type));
	}

	private Object run(String[] words, StateInfo frame) {
		int first = 0;
		String target = null;
		// A leading "$name =" makes the line an assignment, and the command or value then starts
		// at the third word.
		if (words.length >= 2 && words[1].equals("=") && words[0].startsWith("$")) {
			target = words[0].substring(1);
			first = 2;
		}
		Object result;
		// A lone value after = (a number, quoted text or a $ reference) is stored as it is. A bare
		// word, as in $a = stop, is still run as a command with no arguments.
		if (words.length == first + 1 && (target != null) && !isWord(words[first])) {
			result = value(words[first], frame);
		} else {
			Vector args = new Vector();
			for (int i = first + 1; i < words.length; i++) {
				args.addElement(value(words[i], frame));
			}
			result = handleCommand(words[first].toLowerCase(), args);
		}
		if (target != null) {
			// Hashtable rejects null, so a command that returns null stores empty text, which if
			// treats as false.
			frame.variables.put(target, result == null ? "" : result);
		}
		return result;
	}

	private boolean test(String[] words, StateInfo frame) {
		Object left = words.length > 1 ? value(words[1], frame) : "";
		// With fewer than four words only the first operand is tested, and empty text or 0 counts
		// as false. So "if $x" with $x holding Integer 0 skips the block.
		if (words.length < 4) {
			String text = String.valueOf(left);
			return text.length() > 0 && !text.equals("0");
		}
		String a = String.valueOf(left);
		String b = String.valueOf(value(words[3], frame));
		int order;
		try {
			// The comparison is numeric when both sides parse as long and uses string order
			// otherwise. For example, 9 < 10 holds numerically, while as text 9 sorts after 10. An
			// unknown operator yields false.
			order = Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
		} catch (NumberFormatException e) {
			order = a.compareTo(b);
		}
		String op = words[2];
		return op.equals("==") ? order == 0 : op.equals("!=") ? order != 0
				: op.equals("<") ? order < 0 : op.equals(">") ? order > 0
				: op.equals("<=") ? order <= 0 : op.equals(">=") && order >= 0;
	}

	private Object value(String word, StateInfo frame) {
		if (word.startsWith("\"")) {
			return word.substring(1, word.length() - (word.endsWith("\"") && word.length() > 1 ? 1 : 0));
		}
		if (word.startsWith("$")) {
			String name = word.substring(1);
			try {
				// $1 is index 0. $0, an index past the last argument, and an unset variable all
				// read as empty text.
				int index = Integer.parseInt(name) - 1;
				return index >= 0 && index < frame.args.size() ? frame.args.elementAt(index) : "";
			} catch (NumberFormatException e) {
				Object held = frame.variables.get(name);
				return held == null ? "" : held;
			}
		}
		try {
			return new Integer(Integer.parseInt(word));
		} catch (NumberFormatException e) {
			return word;
		}
	}

	private static boolean isWord(String word) {
		return !word.startsWith("\"") && !word.startsWith("$") && !word.matches("-?\\d+");
	}

	/**
	 * Returns the line that closes the block starting at from: its "end", or with stopAtElse
	 * an "else" of the same level.
	 */
	private int blockEnd(int from, boolean stopAtElse) {
		int depth = 0;
		for (int i = from; i < lines.size(); i++) {
			String[] words = split(line(i));
			if (words.length == 0) {
				continue;
			}
			if (words[0].equals("if")) {
				depth++;
			} else if (words[0].equals("end")) {
				if (depth == 0) {
					return i;
				}
				depth--;
			} else if (words[0].equals("else") && depth == 0 && stopAtElse) {
				return i;
			}
		}
		return lines.size();
	}

	private String line(int i) {
		return (String) lines.elementAt(i);
	}

	/**
	 * Splits a line at blanks outside double quotes.
	 */
	private static String[] split(String line) {
		Vector words = new Vector();
		StringBuffer word = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// Quote marks stay in the word so that value can tell quoted text from a bare word;
			// showdlg 2 0 "ds:a b|" splits into four words.
			if (c == '"') {
				quoted = !quoted;
				word.append(c);
			} else if ((c == ' ' || c == '\t') && !quoted) {
				if (word.length() > 0) {
					words.addElement(word.toString());
					word.setLength(0);
				}
			} else {
				word.append(c);
			}
		}
		if (word.length() > 0) {
			words.addElement(word.toString());
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}
}
