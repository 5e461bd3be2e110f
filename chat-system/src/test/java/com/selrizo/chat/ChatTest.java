/*
 * Tests run the ChatSystem plugin end to end. Each test builds a Server over the JUnit temporary
 * plugins folder and points its output at one shared byte buffer. It then feeds console lines or
 * "name: text" player lines and reads the buffer back as colour-stripped lines. Player lines that
 * start with a slash run commands and the others are chat, while "op name" gives operator rights,
 * so permission checks can be tested both ways. Each expected line starts with the tag of whoever
 * received it, such as [console], [bob] or [all].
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
 * Starts ChatSystem in the stand-in server on a temporary plugins folder and types the lines a user
 * would. Output lines are compared without their colour codes.
 */
class ChatTest {

	/**
	 * First line of the help text once colours are stripped; the eight help lines start and end
	 * with it.
	 */
	static final String HELP = "■■■■■■■■■■Chat-System■■■■■■■■■■";

	@TempDir
	Path plugins;
	/**
	 * Holds everything printed since start, so output() returns all lines of the test, not only
	 * those of the latest command.
	 */
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	Path config() {
		return plugins.resolve("ChatSystem/config.yml");
	}

	Server start() throws Exception {
		return new Server(plugins.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
	}

	List<String> output() {
		return bytes.toString(StandardCharsets.UTF_8).lines().map(ChatColor::stripColor).toList();
	}

	List<String> run(String... lines) throws Exception {
		Server server = start();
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
		// Feeding "stop" enables and then disables the plugin, and the saved config equals the
		// bundled config.yml because saveDefaultConfig copied it.
		start().run(new BufferedReader(new StringReader("stop")));
		assertEquals(List.of("ChatSystem has been enabled.", "ChatSystem has been disabled."), logged);
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
				Files.readString(config()));
	}

	@Test
	void helpForConsoleAndPlayer() throws Exception {
		List<String> out = run("chat", "globalmute", "bob: /chat what");
		// Three help blocks of eight lines give 24; an unknown /chat subcommand also falls back to
		// help.
		assertEquals(24, out.size());
		assertEquals(List.of("[console] " + HELP, "[console] /chat reload : Reload the config"), out.subList(0, 2));
		assertEquals("[console] " + HELP, out.get(8));
		assertEquals("[bob] " + HELP, out.get(16));
	}

	@Test
	void reloadTakesNewValuesAndNeedsPermission() throws Exception {
		Server server = start();
		// The file is replaced after start, so spoon is blocked only after a reload. amy is
		// refused without operator rights, while cid passes after op.
		Files.writeString(config(), "WordBlacklist: [spoon]\n");
		for (String line : List.of("amy: /chat reload", "chat reload", "bob: a spoon", "op cid", "cid: /chat reload")) {
			server.handle(line);
		}
		assertEquals(List.of("[amy] ≤Server≥ You do not have permission to do that.", "[console] [ChatSystem] The config was reloaded.",
				"[bob] [Chat] Please mind your language.", "[console] Made cid a server operator",
				"[cid] ≤Chat≥ The config was reloaded."), output());
	}

	@Test
	void clearChat() throws Exception {
		List<String> out = run("op bob", "bob: /chat cc");
		// 1 op reply, 100 blank broadcasts and the notice give 102 lines, with the notice last at
		// index 101.
		assertEquals(102, out.size());
		assertEquals(100, Collections.frequency(out, "[all] "));
		assertEquals("[all] ≤Chat≥ The chat was cleared.", out.get(101));
	}

	@Test
	void addWord() throws Exception {
		List<String> out = run("op bob", "bob: /chat add Spoon", "bob: /chat add spoon", "bob: /chat add", "amy: a spoon");
		// Index 0 is the op reply. Spoon is stored as spoon, so the second add is a duplicate, and
		// add without a word prints eight help lines, which puts amy's reply at index 11.
		assertEquals(List.of("[bob] ≤Chat≥ spoon was added to the blacklist.", "[bob] ≤Chat≥ That word is already in the blacklist.",
				"[bob] " + HELP), out.subList(1, 4));
		assertEquals("[amy] [Chat] Please mind your language.", out.get(11));
		assertTrue(Files.readString(config()).contains("- spoon\n"));
	}

	@Test
	void removeWord() throws Exception {
		// remove lower-cases its argument, so IDIOT removes the idiot entry and the second call
		// finds nothing; amy's message then goes through.
		List<String> out = run("op bob", "bob: /chat remove IDIOT", "bob: /chat remove idiot", "amy: you idiot");
		assertEquals(List.of("[bob] ≤Chat≥ idiot was removed from the blacklist.", "[bob] ≤Chat≥ That word is not in the blacklist.",
				"[all] <amy> you idiot"), out.subList(1, 4));
		assertFalse(Files.readString(config()).contains("idiot"));
	}

	@Test
	void globalmuteOnAndOff() throws Exception {
		assertEquals(List.of("[all] ≤Chat≥ The chat is muted.", "[bob] [Chat] The chat is muted at the moment.",
				"[console] Made amy a server operator", "[all] ≤Chat≥ The chat is no longer muted.", "[all] <bob> hello"),
				run("globalmute on", "bob: hello", "op amy", "amy: /globalmute off", "bob: hello"));
	}
}
