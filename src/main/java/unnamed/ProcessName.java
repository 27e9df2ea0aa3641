/*
 * Finds the current process name by reading the first line of /proc/<pid>/cmdline. Both the pid
 * and the name are cached in static fields, so the file is read once unless the result was null.
 */
package unnamed;

import android.os.Process;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.IOUtils;

public class ProcessName {

    @Nullable
	public static String cachedName;
	public static int cachedPid;

    @Nullable
	public static String getProcessName() {
		// A null result is not cached, so later calls retry the read.
		if (cachedName == null) {
			if (cachedPid == 0) {
				cachedPid = Process.myPid();
			}
			// A pid that is not positive gives null without touching the file.
			cachedName = cachedPid > 0 ? getProcessNameForPid(cachedPid) : null;
		}
		return cachedName;
	}

	@Nullable
	private static String getProcessNameForPid(int pid) {
		String processName = null;
		BufferedReader reader = null;

		try {
			String path = "/proc/" + pid + "/cmdline";
			// Disk reads are allowed only while the reader is opened, and the previous policy is
			// restored in finally even if opening throws.
			StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
			try {
				reader = new BufferedReader(new FileReader(path));
			} finally {
				StrictMode.setThreadPolicy(threadPolicy);
			}

			String line = reader.readLine();
			// Throws NullPointerException when the file has no line; only IOException is caught
			// below.
			Preconditions.checkNotNull(line);
			// trim removes characters up to U+0020 at both ends, including the NUL bytes that end
			// cmdline entries.
			processName = line.trim();
		} catch (IOException ignored) {

		} finally {
			IOUtils.closeQuietly(reader);
		}

		return processName;
	}
}
