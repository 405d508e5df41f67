// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An open project with one content root; its services live as long as it does. */
public class Project {
  private final VirtualFile myContentRoot;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();

  public Project(Path contentRoot) {
    myContentRoot = new VirtualFile(contentRoot.toAbsolutePath().normalize());
  }

  public VirtualFile getContentRoot() {
    return myContentRoot;
  }

  /** One instance per project, made with the project when the class takes it. */
  @SuppressWarnings("unchecked")
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      try {
        Constructor<?> withProject = null;
        for (Constructor<?> constructor : serviceClass.getDeclaredConstructors()) {
          if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == Project.class) withProject = constructor;
        }
        service = withProject != null ? withProject.newInstance(this) : serviceClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
      }
      myServices.put(serviceClass, service);
    }
    return (T)service;
  }
}
