/*
 * A ServiceComponent whose validate delegates to the component held by its config; the constructor
 * rejects a null config.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public class ServiceTask extends ServiceComponent {

    public ServiceTask(ServiceConfig serviceConfig) {
        super(serviceConfig);
        Preconditions.checkNotNull(serviceConfig);
    }

    @Override
    public final void validate() {
        config.getComponent().validate();
    }
}
