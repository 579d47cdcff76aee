/*
 * A ComponentFactory whose kind is fixed at construction and chooses which static registrar method
 * builds the component from the container passed to create. Kinds 0 to 2 go to TransportRegistrar,
 * 3 to 6 to ExecutorsRegistrar, 7 to DatabaseRegistrar and 8 to FirebaseInstallationsRegistrar.
 * Any other value goes to DefaultUserAgentPublisher.
 */
package firebase.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.database.DatabaseRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class RegistrarFactory implements ComponentFactory {
    /**
     * Set once in the constructor and read on every create call, so a single instance always takes
     * the same branch.
     */
    public final int kind;

    public RegistrarFactory(int kind) {
        this.kind = kind;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer components) {
        switch (this.kind) {
            case 0:
                return TransportRegistrar.c(components);
            case 1:
                return TransportRegistrar.b(components);
            case 2:
                return TransportRegistrar.a(components);
            case 3:
                return ExecutorsRegistrar.g(components);
            case 4:
                return ExecutorsRegistrar.e(components);
            case 5:
                return ExecutorsRegistrar.a(components);
            case 6:
                return ExecutorsRegistrar.d(components);
            case 7:
                return DatabaseRegistrar.a(components);
            case 8:
                return FirebaseInstallationsRegistrar.a(components);
            default:
                // Negative values and values above 8 also land here, so an out-of-range kind falls
                // through to DefaultUserAgentPublisher instead of failing.
                return DefaultUserAgentPublisher.a(components);
        }
    }
}
