package unnamed;

import android.content.Intent;

/** Stand-in for the host that starts a redirect intent for a result; only the members the copies in unnamed use. */
public interface HostActivity {
    void startActivityForResult(Intent intent, int requestCode);
}
