/* Stand-in for the IDE that answers the designer's CodeOperation over RMI (not served by any registry). */
package info.dravedor.ide;

import dravedor.designer.rmi.CodeOperation;

import info.dravedor.cfg.Configuration;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds "code" in an RMI registry at the configured port. Lists methods by reflection on the class
 * named by javaFile (none for a class not on the classpath), and records and prints the
 * open/override/delete requests it gets.
 */
public class IdeStandIn extends UnicastRemoteObject implements CodeOperation {
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public IdeStandIn() throws RemoteException {
    }

    public static void main(String[] args) throws RemoteException, InterruptedException {
        start();
        System.out.println("IDE stand-in: code bound at port " + Configuration.getRMIPort());
        // Serves until stopped.
        Thread.currentThread().join();
    }

    /** Creates the registry at Configuration.getRMIPort() and binds "code" there. */
    public static Registry start() throws RemoteException {
        Registry registry = LocateRegistry.createRegistry(Configuration.getRMIPort());
        registry.rebind("code", new IdeStandIn());
        return registry;
    }

    /** The methods the class declares. */
    @Override
    public List<Map<String, Object>> getTypeImplementMethods(String javaFile, String typeName) {
        List<Map<String, Object>> methods = new ArrayList<>();
        Class<?> type = load(javaFile);
        for (Method method : type == null ? new Method[0] : type.getDeclaredMethods()) {
            methods.add(describe(method));
        }
        return methods;
    }

    /** The superclass's public or protected, non-final, non-static methods the class does not declare. */
    @Override
    public List<Map<String, Object>> getTypeUnImplementMethods(String javaFile, String typeName) {
        List<Map<String, Object>> methods = new ArrayList<>();
        Class<?> type = load(javaFile);
        Class<?> superclass = type == null ? null : type.getSuperclass();
        for (Method method : superclass == null ? new Method[0] : superclass.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            if ((Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers)) && !Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers)) {
                try {
                    type.getDeclaredMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    methods.add(describe(method));
                }
            }
        }
        return methods;
    }

    @Override
    public boolean overrideMethod(String javaFile, String typeName, String methodName, String[] params) {
        return record("override", javaFile, typeName, methodName, Arrays.toString(params));
    }

    @Override
    public boolean openMethodInEditor(String javaFile, String typeName, String[] params) {
        return record("open", javaFile, typeName, Arrays.toString(params));
    }

    @Override
    public boolean deleteMethod(String javaFile, String typeName, String[] params) {
        return record("delete", javaFile, typeName, Arrays.toString(params));
    }

    private static boolean record(String... request) {
        String line = String.join(" ", request);
        requests.add(line);
        System.out.println("IDE stand-in: " + line);
        return true;
    }

    private static Class<?> load(String javaFile) {
        try {
            return Class.forName(javaFile);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Map<String, Object> describe(Method method) {
        Map<String, Object> description = new HashMap<>();
        description.put("name", method.getName());
        description.put("modifier", method.getModifiers());
        String[] parameterTypes = new String[method.getParameterCount()];
        for (int i = 0; i < parameterTypes.length; i++) {
            parameterTypes[i] = method.getParameterTypes()[i].getSimpleName();
        }
        description.put("parameterTypes", parameterTypes);
        return description;
    }
}
