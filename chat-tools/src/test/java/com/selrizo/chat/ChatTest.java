/*
 * Tests run the Chat plugin in a Server over a JUnit temporary plugins folder. They type console
 * lines, "name: text" player lines and "op", "join" and "quit" lines, then compare the
 * colour-stripped output. start can first write a config.yml holding only chosen keys; that file
 * is on disk before the plugin enables, so saveDefaultConfig keeps it, and keys it lacks come from
 * the bundled defaults through copyDefaults. Besides the commands, the tests cover the listener's
 * muting, caps lowering, spam limits, address censoring, 7-prefix handling, word and command
 * blacklists, and join and leave actions.
 */
package com.selrizo.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts Chat in the stand-in server on a temporary plugins folder and types the lines a user
 * would. Output lines are compared without their colour codes.
 */
class ChatTest {

	static final String HELP = "■■■■■■■■■■Chat-Tools■■■■■■■■■■";

	@TempDir
	Path plugins;
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	Path config() {
		return plugins.resolve("Chat/config.yml");
	}

	/** Starts the server, with config.yml holding only the given keys when they are not null. */
	Server start(String keys) throws Exception {
		// createDirectories makes the plugin's data folder first, since writeString needs the
		// parent to exist.
		if (keys != null) Files.writeString(Files.createDirectories(plugins.resolve("Chat")).resolve("config.yml"), keys);
		return new Server(plugins.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
	}

	List<String> output() {
		return bytes.toString(StandardCharsets.UTF_8).lines().map(ChatColor::stripColor).toList();
	}

	List<String> run(String keys, String... lines) throws Exception {
		Server server = start(keys);
		for (String line : lines) server.handle(line);
		return output();
	}

	@Test
	void startWritesConfigAndStopDisables() throws Exception {
		List<String> logged = new ArrayList<>();
		Logger.getLogger("Minecraft").addHandler(new Handler() {
			public void publish(LogRecord record) { logged.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		// The line after stop is never read, so bob never speaks and the output stays empty.
		start(null).run(new BufferedReader(new StringReader("stop\nbob: not read")));
		assertEquals(List.of("Chat has been enabled.", "Chat has been disabled."), logged);
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
				Files.readString(config()));
		assertEquals(List.of(), output());
	}

	@Test
	void helpForConsoleAndPlayer() throws Exception {
		List<String> out = run(null, "chat", "globalmute", "bob: /chat what");
		assertEquals(24, out.size());
		assertEquals(List.of("[console] " + HELP, "[console] /chat reload : Relaod the Config!"), out.subList(0, 2));
		assertEquals("[console] " + HELP, out.get(8));
		assertEquals("[bob] " + HELP, out.get(16));
	}

	@Test
	void reloadTakesNewValuesAndNeedsPermission() throws Exception {
		Server server = start(null);
		// The file changes after start, so bob is blocked only because the console reload read it
		// again.
		Files.writeString(config(), "WordBlacklist: [spoon]\n");
		for (String line : List.of("chat reload", "bob: a spoon", "amy: /chat reload", "op cid", "cid: /chat reload")) {
			server.handle(line);
		}
		assertEquals(List.of("[console] [Chat] The config was reloaded.", "[bob] [Chat] Please mind your language.",
				"[amy] [Server] You do not have permission to do that.", "[console] Made cid a server operator",
				"[cid] [Chat] The config was reloaded."), output());
	}

	@Test
	void clearChat() throws Exception {
		List<String> out = run(null, "op bob", "bob: /chat cc");
		assertEquals(102, out.size());
		assertEquals(100, Collections.frequency(out, "[all] "));
		assertEquals("[all] [Chat] The chat was cleared.", out.get(101));
	}

	@Test
	void addWord() throws Exception {
		List<String> out = run(null, "op bob", "bob: /chat add Spoon", "bob: /chat add spoon", "bob: /chat add", "amy: a spoon");
		assertEquals(List.of("[bob] [Chat] spoon was added to the blacklist.", "[bob] [Chat] That word is already in the blacklist.",
				"[bob] " + HELP), out.subList(1, 4));
		assertEquals("[amy] [Chat] Please mind your language.", out.get(11));
		assertTrue(Files.readString(config()).contains("- spoon\n"));
	}

	@Test
	void removeWord() throws Exception {
		List<String> out = run(null, "op bob", "bob: /chat remove IDIOT", "bob: /chat remove idiot", "amy: you idiot");
		assertEquals(List.of("[bob] [Chat] idiot was removed from the blacklist.", "[bob] [Chat] That word is not in the blacklist.",
				"[all] <amy> you idiot"), out.subList(1, 4));
		assertFalse(Files.readString(config()).contains("idiot"));
	}

	@Test
	void globalmuteOnAndOff() throws Exception {
		assertEquals(List.of("[all] [Chat] The chat is muted.", "[console] Made amy a server operator",
				"[all] [Chat] The chat is no longer muted.", "[all] <bob> hello"),
				run(null, "globalmute on", "op amy", "amy: /globalmute off", "bob: hello"));
	}

	@Test
	void muteHoldsButOpsTalk() throws Exception {
		assertEquals(List.of("[all] [Chat] The chat is muted.", "[bob] [Chat] The chat is muted at the moment.",
				"[console] Made amy a server operator", "[all] <amy> hello"),
				run(null, "globalmute on", "bob: hello", "op amy", "amy: hello"));
	}

	@Test
	void capsAreLoweredFromMinLengthAboveMaxPercentageUnlessPermitted() throws Exception {
		// a's five capitals are lowered; b's four letters are under the minimum length; c's three
		// capitals in six letters stay; the operator d keeps all capitals.
		assertEquals(List.of("[all] <a> abcde", "[all] <b> ABCD", "[all] <c> ABCdef", "[console] Made d a server operator",
				"[all] <d> ABCDE"), run(null, "a: ABCDE", "b: ABCD", "c: ABCdef", "op d", "d: ABCDE"));
	}

	@Test
	void chatSpam() throws Exception {
		// The second line comes straight after the first and falls inside the chat cooldown.
		assertEquals(List.of("[all] <bob> hello", "[bob] [Chat] Please do not spam."), run(null, "bob: hello", "bob: again"));
	}

	@Test
	void adsAreCensored() throws Exception {
		assertEquals(List.of("[all] <a> see *** or ***", "[all] <b> 1.2.3.256", "[all] <c> ***", "[all] <d> visit example.de",
				"[all] <e> yes, it works"),
				run(null, "a: see play.example.com or 10.0.0.255", "b: 1.2.3.256", "c: example dot net", "d: visit example.de",
						"e: yes, it works"));
	}

	@Test
	void anti7RunsTheCommandThroughThePreprocessEvent() throws Exception {
		// A leading 7 is read as a mistyped slash: bob's reply is followed by eight help lines
		// from /chat, so amy's reply starts at index 9, and her /pl is then refused by the command
		// blacklist.
		List<String> out = run(null, "bob: 7chat", "amy: 7pl");
		assertEquals(List.of("[bob] [Chat] You wrote 7chat, did you mean /chat?", "[bob] " + HELP), out.subList(0, 2));
		assertEquals(List.of("[amy] [Chat] You wrote 7pl, did you mean /pl?", "[amy] [Chat] That command is blocked."),
				out.subList(9, 11));
	}

	@Test
	void wordBlacklistMatchesWholeWords() throws Exception {
		// Only whole words match, ignoring case: Idiot is blocked, while idiots and idiot! pass.
		assertEquals(List.of("[a] [Chat] Please mind your language.", "[all] <b> idiots", "[all] <c> idiot!"),
				run(null, "a: you Idiot", "b: idiots", "c: idiot!"));
	}

	@Test
	void commandSpam() throws Exception {
		List<String> out = run(null, "bob: /chat", "bob: /chat");
		// The first /chat prints help at indexes 0 to 7, so index 7 is its last line and index 8
		// is the cooldown reply to the second.
		assertEquals(List.of("[bob] " + HELP, "[bob] [Chat] Please wait before the next command."), List.of(out.get(7), out.get(8)));
	}

	@Test
	void commandBlacklistMatchesPrefixes() throws Exception {
		// A blocked entry matches the start of the command, ignoring case, so /pl and /PLUGINS are
		// refused, while /help pl passes on to the server, which reports it as unknown.
		assertEquals(List.of("[a] [Chat] That command is blocked.", "[b] [Chat] That command is blocked.", "[c] Unknown command: help"),
				run(null, "a: /pl", "b: /PLUGINS", "c: /help pl"));
	}

	@Test
	void joinAndLeaveCommands() throws Exception {
		// Join and leave each run /chat as the player and op as the console with %player filled
		// in. With both messages off, the 18 lines are two help blocks and two op replies, at
		// indexes 0, 8, 9 and 17.
		List<String> out = run("JoinCommands: [chat]\nConsoleJoinCommands: ['op %player']\n"
				+ "LeaveCommands: [chat]\nConsoleLeaveCommands: ['op %player']\nDisableJoinMessage: true\nDisableLeaveMessage: true\n",
				"join bob", "quit amy");
		assertEquals(List.of("[bob] " + HELP, "[console] Made bob a server operator"), List.of(out.get(0), out.get(8)));
		assertEquals(List.of("[amy] " + HELP, "[console] Made amy a server operator"), List.of(out.get(9), out.get(17)));
		assertEquals(18, out.size());
	}

	@Test
	void joinAndLeaveMessages() throws Exception {
		// Only the leave message is turned off, so join still prints the bundled welcome and quit
		// prints nothing.
		assertEquals(List.of("[all] Welcome, bob!"), run("DisableLeaveMessage: true\n", "join bob", "quit bob"));
	}
}
