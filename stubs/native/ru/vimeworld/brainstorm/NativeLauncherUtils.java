// Stand-in for the maker's native launcher helper, which cannot be had here: it only logs what it is given.
package ru.vimeworld.brainstorm;

public class NativeLauncherUtils {

    public static void setServerName(String name) {
        System.out.println("NativeLauncherUtils.setServerName: " + name);
    }

    public static void setWorkingDirectory(String dir) {
        System.out.println("NativeLauncherUtils.setWorkingDirectory: " + dir);
    }
}
