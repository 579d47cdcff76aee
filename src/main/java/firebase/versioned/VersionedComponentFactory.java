/*
 * A ComponentFactory that holds a name and an untyped payload and passes both, together with the
 * container, to one of two static methods chosen by kind. Kind 0 treats the payload as a Component
 * for ComponentMonitor. Every other kind treats it as a LibraryVersionComponent.VersionExtractor.
 */
package firebase.versioned;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.tracing.ComponentMonitor;

public final class VersionedComponentFactory implements ComponentFactory {
    public final int kind;
    public final String name;
    public final Object payload;

    public VersionedComponentFactory(String str, Object obj, int kind) {
        this.kind = kind;
        this.name = str;
        this.payload = obj;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer components) {
        switch (this.kind) {
            case 0:
                // The payload is cast only here, so a wrong payload type throws ClassCastException
                // when create is called, not at construction.
                return ComponentMonitor.a(this.name, (Component) this.payload, components);
            default:
                return LibraryVersionComponent.a(this.name, (LibraryVersionComponent.VersionExtractor) this.payload, components);
        }
    }
}
