/*
 * Stand-in for the installer's ZeroGax: sets a file's mode (octal, as chmod) through java.nio.file.
 * A request is kept and carried out when the install ends (end()), when the installed files are there.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Stream;

public class ZeroGax {
    private static final ZeroGax instance = new ZeroGax();
    private final Vector<Runnable> pending = new Vector<>();

    public static ZeroGax k() {
        return instance;
    }

    /**
     * Keeps the request to give path the mode, and everything in it when recursive; links are
     * followed when followLinks. It is carried out by end().
     */
    public boolean a(String path, String mode, boolean recursive, boolean followLinks) {
        pending.add(() -> chmod(path, mode, recursive, followLinks));
        return true;
    }

    /** The end of the install: carries out and forgets the kept requests. */
    public void end() {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    /** Says so when it can't. */
    private void chmod(String path, String mode, boolean recursive, boolean followLinks) {
        int bits = Integer.parseInt(mode, 8);
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values(); // owner rwx, group rwx, others rwx
        for (int i = 0; i < 9; i++) {
            if ((bits & (0400 >> i)) != 0) {
                perms.add(all[i]);
            }
        }
        LinkOption[] links = followLinks ? new LinkOption[0] : new LinkOption[] {LinkOption.NOFOLLOW_LINKS};
        Path p = Paths.get(path);
        try (Stream<Path> s = recursive ? Files.walk(p) : Stream.of(p)) {
            for (Iterator<Path> it = s.iterator(); it.hasNext(); ) {
                PosixFileAttributeView view = Files.getFileAttributeView(it.next(), PosixFileAttributeView.class, links);
                if (view == null) {
                    throw new IOException("no POSIX modes on this file system");
                }
                view.setPermissions(perms);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("chmod " + mode + " " + path + ": " + e);
        }
    }
}
