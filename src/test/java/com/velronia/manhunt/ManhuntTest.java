package com.velronia.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.velronia.standin.Receiver;
import com.velronia.standin.StandinPlayer;
import com.velronia.standin.StandinServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job of the plug-in, loaded and driven by the stand-in server as its console does. */
class ManhuntTest {

    private static final String CATCHERS_WON = "chat: Manhunt Over! Steve died! The Catchers WON!";
    private static final String RUNNER_WON = "chat: Manhunt Over! Steve completed the task (DIAMOND_BLOCK) and WON!";

    private StandinServer server;
    private StandinPlayer steve;
    private StandinPlayer alex;
    private StandinPlayer bea;

    @BeforeEach
    void load() throws Exception {
        // Made before load because its constructor sets StandinServer.current, the server through
        // which the plug-in's Bukkit calls go.
        server = new StandinServer();
        server.load(getClass().getClassLoader());
        // Only Steve is op, which the permission test needs. Join order is also the order the
        // server keeps online players in, so name completion is expected as Steve, Alex, Bea.
        steve = server.join("Steve", true);
        alex = server.join("Alex", false);
        bea = server.join("Bea", false);
    }

    /**
     * A line whose first word the console does not know is typed as a command by the console
     * itself.
     */
    private void run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    /** Steve runs for the diamond block, Alex and Bea catch. */
    private void start() {
        run("manhunt runner Steve", "manhunt catcher add Alex", "manhunt catcher add Bea",
                "manhunt task block diamond_block", "manhunt start");
    }

    /**
     * Passes when each line is anywhere in the record, at any position and any number of times; a
     * failure lists all received lines.
     */
    private static void assertGot(Receiver receiver, String... lines) {
        for (String line : lines) {
            assertTrue(receiver.received.contains(line), receiver.getName() + " lacks " + line + " in " + receiver.received);
        }
    }

    /**
     * For checks where repetition matters, such as one action-bar line per 20 ticks.
     */
    private static long count(Receiver receiver, String prefix) {
        return receiver.received.stream().filter(line -> line.startsWith(prefix)).count();
    }

    private List<String> tab(String line) {
        return server.tab(server.console, line);
    }

    @Test
    void enablingRegistersTheCommandAndDisablingEndsTheGame() {
        assertGot(server.console, "log: [Manhunt] Manhunt plugin enabled!");
        start();
        server.disable();
        assertGot(alex, CATCHERS_WON);
        assertGot(server.console, "log: [Manhunt] Manhunt plugin disabled!");
    }

    @Test
    void helpForNoOrAnUnknownSubcommandAndRefusalWithoutPermission() {
        // The bare command and an unknown subcommand, here with a leading slash, each expect the
        // help header, hence the count of 2.
        run("manhunt", "/manhunt dance");
        assertEquals(2, count(server.console, "chat: === Manhunt Commands ==="));
        run("as Alex manhunt runner Alex");
        // Comparing the whole list proves the denial is the only line Alex got.
        assertEquals(List.of("chat: You don't have permission to use this command."), alex.received);
        run("as Steve manhunt runner Steve");
        assertGot(steve, "chat: Runner set to Steve");
    }

    @Test
    void runnerMustBeNamedAndOnline() {
        run("manhunt runner", "manhunt runner Nobody", "manhunt runner steve");
        assertGot(server.console, "chat: Usage: /manhunt runner <player>", "chat: Player not found online.",
                "chat: Runner set to Steve");
    }

    @Test
    void catchersAreAddedAndCleared() {
        run("manhunt catcher", "manhunt catcher kick", "manhunt catcher add", "manhunt catcher add Nobody");
        // Index 0 holds the enable log line, so subList(1, 5) is the four replies, in the order of
        // the four lines run.
        assertEquals(List.of("chat: Usage: /manhunt catcher add <player> OR /manhunt catcher clear",
                "chat: Usage: /manhunt catcher add <player> OR /manhunt catcher clear",
                "chat: Usage: /manhunt catcher add <player>", "chat: Player not found online."),
                server.console.received.subList(1, 5));
        run("manhunt catcher add Alex", "manhunt catcher add Bea", "manhunt catcher clear");
        assertGot(server.console, "chat: Added catcher: Alex", "chat: Added catcher: Bea", "chat: Cleared all catchers.");
        run("manhunt runner Steve", "manhunt task block stone", "manhunt start");
        assertTrue(alex.items.isEmpty() && bea.items.isEmpty());
    }

    @Test
    void blockTaskTakesAnyCaseAndOnlyBlocks() {
        run("manhunt task", "manhunt task block", "manhunt task item stone", "manhunt task block diamond",
                "manhunt task block nothing", "manhunt task block DiAmOnD_bLoCk");
        assertGot(server.console,
                "chat: Usage: /manhunt task block <block> OR /manhunt task advancement <name>",
                "chat: Usage: /manhunt task block <block>",
                "chat: Unknown task type 'item'. Use 'block' or 'advancement'.",
                "chat: 'diamond' is not a valid block!", "chat: 'nothing' is not a valid block!",
                "chat: Task set to block: DIAMOND_BLOCK");
    }

    @Test
    void advancementTaskTakesMultiWordDisplayNamesInAnyCase() {
        run("manhunt task advancement", "manhunt task advancement free the moon", "manhunt runner Steve", "manhunt start");
        assertGot(server.console, "chat: Usage: /manhunt task advancement <advancement name>",
                "chat: 'free the moon' is not a valid manhunt advancement!",
                "chat: Use Tab to see the list of advancements.",
                "chat: Cannot start manhunt. Runner or Task not set!");
        run("manhunt task advancement free the end", "manhunt start");
        assertGot(server.console, "chat: Task set to advancement: free the end",
                "chat: Manhunt has started! Runner: Steve | Task: Free The End");
        // The test expects the key end/kill_dragon to complete the task named free the end.
        run("advancement Steve end/kill_dragon");
        assertGot(steve, "chat: Manhunt Over! Steve completed the task (Free The End) and WON!");
    }

    @Test
    void runTimeShowsInTheActionBarOnlyWhileTimeIsOn() {
        run("manhunt time false");
        start();
        run("tick 40");
        assertEquals(0, count(alex, "action bar:"));
        // Time is switched on in upper case; 20 ticks later each player has exactly one action-bar
        // line, as its newest line, with two digits each for hours, minutes and seconds.
        run("manhunt time TRUE", "tick 20");
        for (StandinPlayer player : List.of(steve, alex, bea)) {
            assertEquals(1, count(player, "action bar:"));
            assertTrue(player.received.get(player.received.size() - 1).matches("action bar: Run Time: \\d\\d:\\d\\d:\\d\\d"));
        }
        run("manhunt start", "tick 20");
        assertEquals(2, count(steve, "action bar:"));
    }

    @Test
    void startNeedsRunnerAndTaskThenArmsTheCatchers() {
        run("manhunt runner Steve", "manhunt catcher add Alex", "manhunt catcher add Bea", "manhunt start", "tick 40");
        assertGot(steve, "chat: Cannot start manhunt. Runner or Task not set!");
        // Only the refusal reached Steve, so the 40 ticks after a failed start produce nothing.
        assertEquals(1, steve.received.size());
        // Bea quits before start, so only Alex gets the compass, and the runner gets none.
        run("quit Bea", "manhunt task block diamond_block", "manhunt start");
        assertGot(steve, "chat: Manhunt has started! Runner: Steve | Task: DIAMOND_BLOCK");
        assertEquals("[COMPASS \"Runner Tracker\"]", alex.items.toString());
        assertTrue(steve.items.isEmpty() && bea.items.isEmpty());
        run("move Steve world 10 64 5", "tick");
        assertEquals("world 10.0 64.0 5.0", alex.compassTarget.toString());
        assertEquals(1, count(alex, "action bar: Run Time: "));
    }

    @Test
    void stopEndsOnlyARunningGame() {
        run("manhunt stop");
        assertGot(server.console, "chat: Manhunt is not running.");
        start();
        run("manhunt stop", "tick 40");
        // Zero, as no tick passed between start and stop.
        assertGot(server.console, "chat: Manhunt stopped manually.", "chat: Total Time: 00:00:00");
        assertGot(alex, CATCHERS_WON, "effect: TOTEM_RESURRECT", "title: CATCHERS WON! / The runner died!");
        // No action bar in the 40 ticks after stop, so the timer must end with the game.
        assertEquals(0, count(alex, "action bar:"));
        run("manhunt stop");
        assertEquals(2, count(server.console, "chat: Manhunt is not running."));
    }

    @Test
    void tabCompletesEachArgument() {
        assertEquals(List.of("runner", "catcher", "task", "time", "start", "stop"), tab("manhunt "));
        assertEquals(List.of("start", "stop"), tab("/manhunt S"));
        assertEquals(List.of("Steve", "Alex", "Bea"), tab("manhunt runner "));
        assertEquals(List.of("add", "clear"), tab("manhunt catcher "));
        assertEquals(List.of("Alex"), tab("manhunt catcher add a"));
        assertEquals(List.of("block", "advancement"), tab("manhunt task "));
        assertEquals(List.of("stone", "dirt", "diamond_block", "diamond_ore"), tab("manhunt task block "));
        assertEquals(List.of("diamond_block", "diamond_ore"), tab("manhunt task block diamond"));
        assertEquals(List.of("Free The End"), tab("manhunt task advancement free"));
        assertEquals(List.of("End?", "End", "End Again"), tab("manhunt task advancement the end"));
        assertEquals(List.of("true", "false"), tab("manhunt time "));
        assertEquals(List.of(), tab("manhunt stop "));
    }

    @Test
    void onlyTheRunnersDeathEndsTheGameForTheCatchers() {
        // Steve's death before start and Alex's during the game must both leave the game
        // undecided, as the assertion below checks.
        run("die Steve");
        start();
        run("die Alex");
        assertFalse(alex.received.contains(CATCHERS_WON));
        run("die Steve");
        assertGot(bea, CATCHERS_WON, "title: CATCHERS WON! / The runner died!", "effect: TOTEM_RESURRECT");
        assertFalse(steve.received.contains("effect: TOTEM_RESURRECT"));
    }

    @Test
    void onlyTheRunnerPickingUpTheTaskBlockWins() {
        // Picking up the block while the task is an advancement must not count; the game then
        // restarts with the block task.
        run("manhunt runner Steve", "manhunt task advancement diamonds!", "manhunt start", "pickup Steve diamond_block");
        run("manhunt stop", "manhunt task block diamond_block", "manhunt start");
        run("pickup Steve diamond", "pickup Alex diamond_block");
        assertFalse(steve.received.contains(RUNNER_WON));
        run("pickup Steve diamond_block");
        assertGot(alex, RUNNER_WON);
        assertGot(steve, "effect: TOTEM_RESURRECT", "title: YOU WON! / You completed the task!");
    }

    @Test
    void onlyTheRunnerEarningTheTaskAdvancementWins() {
        run("manhunt runner Steve", "manhunt task advancement Diamonds!", "manhunt start",
                "advancement Steve story/mine_stone", "advancement Alex story/mine_diamond");
        assertFalse(steve.received.stream().anyMatch(line -> line.contains("WON")));
        run("advancement Steve story/mine_diamond");
        assertGot(bea, "chat: Manhunt Over! Steve completed the task (Diamonds!) and WON!");
    }

    @Test
    void respawningCatchersGetANewCompass() {
        start();
        // Alex holds a compass from start, so his respawn is expected to add a second; the
        // runner's respawn adds none.
        run("respawn Alex", "respawn Steve");
        assertEquals(2, alex.items.size());
        assertTrue(steve.items.isEmpty());
    }

    @Test
    void compassTellsTheRunnerAndFollowsHimInHisWorld() {
        start();
        // Bea moves to another world before the tick, so her compass keeps its target from join
        // while Alex's follows Steve; Steve's right-click with a picked-up compass gets no compass
        // line, as he is the runner.
        run("move Bea world_nether 1 2 3", "move Steve world 10 64 5", "tick", "rightclick Alex", "pickup Steve compass", "rightclick Steve");
        assertEquals("world 10.0 64.0 5.0", alex.compassTarget.toString());
        assertEquals("world 0.0 64.0 0.0", bea.compassTarget.toString());
        assertGot(alex, "chat: Compass pointing to Steve");
        assertEquals(0, count(steve, "chat: Compass"));
        // Cleo, added as a catcher after start, is expected to get no compass reply on
        // right-click; Steve quits first, so Alex's click reports him offline.
        run("join Cleo", "manhunt catcher add Cleo", "quit Steve", "rightclick Alex", "rightclick Cleo", "manhunt stop");
        // With the runner offline at stop, the end line says The Runner, not his name.
        assertGot(alex, "chat: Runner is currently offline or in another dimension.",
                "chat: Manhunt Over! The Runner died! The Catchers WON!");
        assertEquals(0, count(server.player("Cleo"), "chat: Compass"));
        assertEquals(0, count(server.player("Cleo"), "chat: Runner is"));
    }
}
