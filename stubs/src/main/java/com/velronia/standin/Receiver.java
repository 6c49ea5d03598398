// Stand-in of the Paper server (see README): a player or the console, printing what reaches it.
package com.velronia.standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;

public class Receiver implements CommandSender {
    private final String name;
    private final boolean op;
    /** What reached this receiver, a line each: "chat: …", "action bar: …", "title: … / …", "effect: …", "log: …". */
    public final List<String> received = new ArrayList<>();

    public Receiver(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void receive(String kind, String text) {
        received.add(kind + ": " + text);
        System.out.println("[" + name + "] " + kind + ": " + text);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores the permission name and answers with the op flag alone; Bukkit checks the named
        // permission.
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        receive("chat", plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        receive("action bar", plain(message));
    }

    @Override
    public void showTitle(Title title) {
        receive("title", plain(title.title()) + " / " + plain(title.subtitle()));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
