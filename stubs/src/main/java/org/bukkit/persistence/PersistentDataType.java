// Stand-in for org.bukkit.persistence.PersistentDataType (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Short, Short> SHORT = new PrimitivePersistentDataType<>(Short.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<Float, Float> FLOAT = new PrimitivePersistentDataType<>(Float.class);
    PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>(Double.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PrimitivePersistentDataType<>(byte[].class);
    PersistentDataType<int[], int[]> INTEGER_ARRAY = new PrimitivePersistentDataType<>(int[].class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>() {
        public Class<Byte> getPrimitiveType() { return Byte.class; }
        public Class<Boolean> getComplexType() { return Boolean.class; }
        public Byte toPrimitive(Boolean complex, PersistentDataAdapterContext context) { return (byte) (complex ? 1 : 0); }
        public Boolean fromPrimitive(Byte primitive, PersistentDataAdapterContext context) { return primitive != 0; }
    };

    Class<P> getPrimitiveType();
    Class<C> getComplexType();
    P toPrimitive(C complex, PersistentDataAdapterContext context);
    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> primitiveType;
        PrimitivePersistentDataType(Class<P> primitiveType) { this.primitiveType = primitiveType; }
        public Class<P> getPrimitiveType() { return primitiveType; }
        public Class<P> getComplexType() { return primitiveType; }
        public P toPrimitive(P complex, PersistentDataAdapterContext context) { return complex; }
        public P fromPrimitive(P primitive, PersistentDataAdapterContext context) { return primitive; }
    }
}
