/*
 * Gives access to the shared CustomerServiceConfigSerializer instance through serializer().
 */
package app.config2;

public final class CustomerServiceConfigCompanion {
    public final Q3.b serializer() {
        return CustomerServiceConfigSerializer.instance;
    }
}
