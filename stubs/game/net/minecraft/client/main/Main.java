// STAND-IN for the game's main class, which cannot be had here. The stub server compiles it into the client jar
// it serves (bin/minecraft.jar); the launcher starts it from the client's jars. It prints the arguments it was
// given and writes them, one a line, to stand-in-launch.txt in its --gameDir.
package net.minecraft.client.main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Main {

    public static void main(String[] args) throws Exception {
        String gameDir = ".";
        for (int i = 0; i < args.length; i++) {
            System.out.println("[game stand-in] " + args[i]);
            if (args[i].equals("--gameDir") && i + 1 < args.length)
                gameDir = args[i + 1];
        }
        Files.write(new File(gameDir, "stand-in-launch.txt").toPath(), String.join("\n", args).concat("\n").getBytes(StandardCharsets.UTF_8));
    }
}
