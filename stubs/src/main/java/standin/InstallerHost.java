/*
 * Stand-in for the installer that runs an install action (ExpandFile, PowerUpdateClient). It does
 * the installer's part and no more: at build time (design time on) it gives the action the archive
 * named on its command line as its source (for this platform), builds the installer archive through
 * zipTo and measures the action (updatePieceSelf); at install time it sets $USER_INSTALL_DIR$ to
 * the destination folder, runs installSelf, ends the install, and prints the status, what the action
 * registered and the files in the destination folder.
 * The action class is loaded by name: stubs cannot depend on the actions.
 */
package standin;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.util.ZipLayer;

import java.beans.Beans;
import java.beans.Statement;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import unnamed.ZeroGb;

public class InstallerHost {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: InstallerHost ExpandFile|PowerUpdateClient ARCHIVE DESTINATION_FOLDER [DESTINATION_NAME]");
            System.exit(2);
        }
        String name = args[0].contains(".") ? args[0] : "com.zerog.ia.installer.actions." + args[0];
        FileAction action = (FileAction) Class.forName(name).getDeclaredConstructor().newInstance();
        File archive = new File(args[1]).getAbsoluteFile();
        File dest = new File(args[2]).getAbsoluteFile();
        if (args.length > 3) {
            action.setDestinationName(args[3]);
        }
        // sourceName/sourcePath, and the platform's own ones where the action has them
        for (String platform : new String[] {"", ZeroGb.an ? "Windows" : "Unix"}) {
            set(action, "set" + platform + "SourcePath", archive.getParent());
            set(action, "set" + platform + "SourceName", archive.getName());
        }
        File folder = Files.createTempDirectory("installer").toFile();
        File installerArchive = new File(folder, "installer.zip");
        folder.deleteOnExit();
        installerArchive.deleteOnExit();
        Installer installer = new Installer(installerArchive);
        action.setInstaller(installer);

        Beans.setDesignTime(true);
        try (ZipLayer layer = new ZipLayer(installerArchive)) {
            action.zipTo(layer, null);
        }
        action.updatePieceSelf();
        Beans.setDesignTime(false);

        System.setProperty("USER_INSTALL_DIR", dest.getPath());
        IAStatus status = action.installSelf();
        installer.end();
        System.out.println(status);
        for (String entry : installer.getInstallInfoManager().entries) {
            System.out.println("registered " + entry);
        }
        if (dest.exists()) {
            try (Stream<Path> files = Files.walk(dest.toPath())) {
                files.filter(Files::isRegularFile).sorted()
                        .forEach(p -> System.out.println("file " + p + " (" + p.toFile().length() + " bytes)"));
            }
        }
    }

    private static void set(Object bean, String setter, String value) throws Exception {
        try {
            new Statement(bean, setter, new Object[] {value}).execute();
        } catch (NoSuchMethodException e) {
            // this action has no such property
        }
    }
}
