package com.ralnolin.oncefutbol.listeners;

/**
 * Avisa del inicio y del fin de una tarea asíncrona; onTaskFinished recibe su resultado.
 */
public interface TaskListener {
    void onTaskStarted();

    void onTaskFinished(Object result);
}
