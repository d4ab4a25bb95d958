/*
 * Exercises DeCompressUtil against archives made on the spot: zip builds zip files from name and
 * text pairs, rar copies prepared RAR fixtures out of the test resources, and read returns an
 * extracted file as UTF-8 text. JUnit gives every test a fresh TemporaryFolder and deletes it
 * afterwards, so no test sees another's files. The tests cover extraction chosen by suffix,
 * renaming a theme's top folder, a truncated zip failing, and entries that climb out of the target
 * being refused.
 */
package com.dorletec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorletec.launcher.ios7.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(AppTestRunner.class)
public class DeCompressUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes names and texts in pairs. A null text writes an entry with no data, which is a
     * directory entry when its name ends in a slash. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when index i + 1 is read.
     */
    private File zip(String... namesAndTexts) throws IOException {
        // The nanoTime suffix gives every call its own file name. TemporaryFolder.newFile throws
        // on a name already in use, and one test may build several zips.
        File file = tmp.newFile("a" + System.nanoTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                if (namesAndTexts[i + 1] != null) out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private File rar(String name) throws IOException {
        File file = new File(tmp.getRoot(), name);
        try (InputStream in = getClass().getResourceAsStream("/archives/" + name)) {
            // Without REPLACE_EXISTING, Files.copy throws when the target already exists, so a
            // test can fetch each fixture name only once.
            Files.copy(in, file.toPath());
        }
        return file;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipAndRarExtractIntoTheFolderBySuffix() throws Exception {
        File zip = zip("pkg/", null, "pkg/a.txt", "A", "b.txt", "B");
        File out = tmp.newFolder("zip");
        DeCompressUtil.deCompress(zip.getPath(), out.getPath());
        assertEquals("A", read(new File(out, "pkg/a.txt")));
        assertEquals("B", read(new File(out, "b.txt")));

        // upZipFile makes a directory entry a folder, and keeps a name that isn't Latin
        File up = tmp.newFolder("up");
        // ZipOutputStream writes entry names in UTF-8, so the non-Latin name reaches upZipFile in
        // that encoding.
        DeCompressUtil.upZipFile(zip("pkg/", null, "pkg/a.txt", "A", "笔记.txt", "N"), up.getPath());
        assertEquals("A", read(new File(up, "pkg/a.txt")));
        assertEquals("N", read(new File(up, "笔记.txt")));

        File rarOut = tmp.newFolder("rar");
        DeCompressUtil.deCompress(rar("theme.rar").getPath(), rarOut.getPath());
        assertEquals("PNG-A", read(new File(rarOut, "com.old.theme/icons/browser_theme.png")));
        assertEquals("wallpaper", read(new File(rarOut, "com.old.theme/壁纸.txt")));

        try {
            // The .7z file is empty and only its suffix matters here. Any exception type counts as
            // the refusal.
            DeCompressUtil.deCompress(tmp.newFile("a.7z").getPath(), rarOut.getPath());
            fail("an unknown suffix is refused");
        } catch (Exception expected) {
        }
    }

    @Test
    public void themeVariantsRenameTheFirstFolderToThePackageName() throws Exception {
        File out = tmp.newFolder("themes");
        // The fixture's top folder com.old.theme must come out as com.new.theme, and no folder may
        // be left under the old name.
        DeCompressUtil.deCompressTheme(rar("theme.rar").getPath(), out.getPath(), "com.new.theme");
        assertEquals("PNG-A", read(new File(out, "com.new.theme/icons/browser_theme.png")));
        assertFalse(new File(out, "com.old.theme").exists());

        File zipOut = tmp.newFolder("zipthemes");
        DeCompressUtil.deCompressTheme(zip("pkg/", null, "pkg/res/a.png", "A").getPath(), zipOut.getPath(), "theme");
        assertEquals("A", read(new File(zipOut, "theme/res/a.png")));
        assertFalse(new File(zipOut, "pkg").exists());

        // a theme zip cut short fails the extraction
        StringBuilder text = new StringBuilder();
        // 200 random UUIDs make 7200 characters carrying 200 × 122 random bits, so the deflated
        // entry stays above about 3000 bytes. Keeping only the first 1000 bytes cuts inside its
        // data and drops the central directory.
        for (int i = 0; i < 200; i++) text.append(java.util.UUID.randomUUID());
        File cut = zip("pkg/", null, "pkg/res/a.png", text.toString());
        Files.write(cut.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(cut.toPath()), 1000));
        try {
            DeCompressUtil.deCompressTheme(cut.getPath(), tmp.newFolder("cut").getPath(), "theme");
            fail("the cut zip is reported");
        } catch (IOException expected) {
        }
    }

    @Test
    public void anEntryThatClimbsOutOfTheTargetIsRefused() throws Exception {
        File target = tmp.newFolder("target");
        File zip = zip("ok.txt", "fine", "../escaped.txt", "outside");
        try {
            // unzip must fail on the second entry. ok.txt was written before it and is still
            // expected afterwards, so earlier entries stay extracted.
            DeCompressUtil.unzip(zip.getPath(), target.getPath());
            fail("unzip refuses the entry");
        } catch (IOException expected) {
        }
        assertEquals("fine", read(new File(target, "ok.txt")));
        // target sits directly in the temporary root, which is where ../escaped.txt would land if
        // it were let through.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        try {
            DeCompressUtil.upZipFile(zip, tmp.newFolder("target2").getPath());
            fail("upZipFile refuses the entry");
        } catch (IOException expected) {
        }
        try {
            // unrar takes the archive as a File rather than a path. As with unzip, ok.txt must
            // still be written into target3 even though a later entry is refused.
            DeCompressUtil.unrar(rar("climb.rar"), tmp.newFolder("target3").getPath());
            fail("unrar refuses the entry");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertTrue(new File(tmp.getRoot(), "target3/ok.txt").exists());
    }
}
