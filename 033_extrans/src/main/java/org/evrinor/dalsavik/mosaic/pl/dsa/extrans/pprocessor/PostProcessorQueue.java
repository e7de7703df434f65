/*
 * An insertion-ordered map from a variable name to a Task, used as the shared work queue that
 * post-processing modules read and clear. createNewTaskForVariable stores a fresh Task under a
 * name, and callers then fill in its source, module, parameters and result. Value is a mutable
 * holder, so a Task's source or result can be set after the Task is queued. toString prints every
 * entry in insertion order, one per line.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor;

import java.util.HashMap;
import java.util.LinkedHashMap;

// question?: linked hashtable the best?
public class PostProcessorQueue extends LinkedHashMap<String, PostProcessorQueue.Task> {
    private static final long serialVersionUID = -76919254858119977L;

    /**
     * Replaces any task already stored under this name. Because this is a LinkedHashMap in
     * insertion order, the name keeps its original position.
     */
    public Task createNewTaskForVariable(String variable) {
        Task task = new Task();
        this.put(variable, task);
        return task;
    }

    public String toString() {
        String result = "PostProcessorQueue[" + System.lineSeparator();
        // Takes a snapshot of the keys so each name can be looked up while the text is built.
        String[] variables = this.keySet().toArray(new String[0]);
        for (int i = 0; i < variables.length && variables.length > 0; i++) {
            result += "  " + variables[i] + " -> " + this.get(variables[i]).toString();
            // A comma follows every entry but the last. For example, two entries give "  a ->
            // Task[...]," then "  b -> Task[...]", each ending with a line separator.
            if (i < variables.length - 1)
                result += ",";
            result += System.lineSeparator();
        }
        return result + "]";
    }

    /**
     * One unit of queued work: where the input comes from, which module handles it, its
     * parameters, and where the output goes.
     */
    public static class Task {
        private Value source;

        public Value getSource() {
            return source;
        }

        public void setSource(Value source) {
            this.source = source;
        }

        private String module;

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        private HashMap<String, Object> parameters;

        public HashMap<String, Object> getParameters() {
            return parameters;
        }

        public void setParameters(HashMap<String, Object> parameters) {
            this.parameters = parameters;
        }

        private Value result;

        public Value getResult() {
            return result;
        }

        public void setResult(Value result) {
            this.result = result;
        }

        /**
         * Starts with empty Value holders and an empty parameter map, so toString can render them
         * before anything is set. The module stays null until it is assigned.
         */
        public Task() {
            source = new Value();
            module = null;
            parameters = new HashMap<String, Object>();
            result = new Value();
        }

        public String toString() {
            return "Task[source=" + source.toString() + ", module=" + (module == null ? "null" : module) + ", parameters=" + parameters.toString() + ", result=" + result.toString() + "]";
        }
    }

    public static class Value {
        private Object val;

        public Value() {
            this.set(null);
        }

        public Value(Object val) {
            this.set(val);
        }

        public void set(Object val) {
            this.val = val;
        }

        public Object get() {
            return val;
        }

        public String toString() {
            // An unset holder prints as "Value[null]".
            return "Value[" + (val != null ? val.toString() : "null") + "]";
        }
    }
}
