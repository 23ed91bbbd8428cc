// Stand-in for ML Kit's text recognizer, whose served package runs only on a device. It hands the
// bitmap to Debian's tesseract (package tesseract-ocr) and gives back its text, a block for each
// paragraph and a line for each line, through a Task.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TextRecognizer {

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                source.setResult(recognize(image.getBitmap()));
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    /** Each call runs its own tesseract process, so there is nothing to release. */
    public void close() {
    }

    private static Text recognize(Bitmap bitmap) throws Exception {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A nonzero exit fails the task with IllegalStateException, and stderr was discarded,
            // so the cause is not reported.
            if (tesseract.waitFor() != 0) {
                throw new IllegalStateException("tesseract failed");
            }
            List<Text.TextBlock> blocks = new ArrayList<>();
            // Blocks follow the blank lines in tesseract's plain output, not ML Kit's layout
            // analysis, so the splits can differ from a device's.
            for (String paragraph : output.split("\\n\\s*\\n")) {
                List<Text.Line> lines = new ArrayList<>();
                for (String line : paragraph.split("\\n")) {
                    if (!line.trim().isEmpty()) {
                        lines.add(new Text.Line(line));
                    }
                }
                if (!lines.isEmpty()) {
                    blocks.add(new Text.TextBlock(lines));
                }
            }
            return new Text(blocks);
        } finally {
            png.delete();
        }
    }
}
