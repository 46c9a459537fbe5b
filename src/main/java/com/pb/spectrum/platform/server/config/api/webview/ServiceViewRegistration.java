package com.pb.spectrum.platform.server.config.api.webview;

import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The view of a service built from its stage: the servers it runs on, its options laid out by
 * category, group, section and column, and the schemas of its first input and output ports.
 * Categories, groups and sections keep the order they were first asked for; columns are kept by
 * number.
 */
public class ServiceViewRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serviceName;
    private List<RemoteServer> remoteServers = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    /**
     * A schema is null when the service has no port of that kind.
     */
    private SchemaDefinition inputSchema;
    private SchemaDefinition outputSchema;

    public ServiceViewRegistration() {
    }

    /** The servers are kept as given; null gives none. */
    public ServiceViewRegistration(String serviceName, List<RemoteServer> remoteServers) {
        this.serviceName = serviceName;
        setRemoteServers(remoteServers);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /** The servers the service runs on; an empty list when none are set. */
    public List<RemoteServer> getRemoteServers() {
        return remoteServers;
    }

    /** Sets the servers; null clears them. */
    public void setRemoteServers(List<RemoteServer> remoteServers) {
        // The caller's list is kept, not copied, so later changes the caller makes to it show
        // here. Null becomes a new empty list so the getter never returns null.
        this.remoteServers = remoteServers == null ? new ArrayList<>() : remoteServers;
    }

    /** The categories, in the order they were first asked for; an empty list for none. */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * @return the category of that id, added after the others when there is none yet
     */
    public Category getCategory(String id) {
        // This both looks up and creates. Asking for an id that does not exist yet adds an empty
        // category, so a pure lookup still grows the list. A null id works as a key like any
        // other.
        for (Category category : categories) {
            if (Objects.equals(category.getId(), id)) {
                return category;
            }
        }
        Category category = new Category(id);
        categories.add(category);
        return category;
    }

    /** The schema of the service's first input port; null when it has none. */
    public SchemaDefinition getInputSchema() {
        return inputSchema;
    }

    public void setInputSchema(SchemaDefinition inputSchema) {
        this.inputSchema = inputSchema;
    }

    /** The schema of the service's first output port; null when it has none. */
    public SchemaDefinition getOutputSchema() {
        return outputSchema;
    }

    public void setOutputSchema(SchemaDefinition outputSchema) {
        this.outputSchema = outputSchema;
    }

    /**
     * A category of options, holding its groups.
     */
    public static class Category implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private List<Group> groups = new ArrayList<>();

        public Category() {
        }

        public Category(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /** The groups, in the order they were first asked for; an empty list for none. */
        public List<Group> getGroups() {
            return groups;
        }

        /**
         * @return the group of that id, added after the others when there is none yet
         */
        public Group getGroup(String id) {
            // This has the same get-or-create rule as getCategory: an id not found is added at the
            // end.
            for (Group group : groups) {
                if (Objects.equals(group.getId(), id)) {
                    return group;
                }
            }
            Group group = new Group(id);
            groups.add(group);
            return group;
        }
    }

    /**
     * A group of options within a category, holding its sections.
     */
    public static class Group implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private List<Section> sections = new ArrayList<>();

        public Group() {
        }

        public Group(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /** The sections, in the order they were first asked for; an empty list for none. */
        public List<Section> getSections() {
            return sections;
        }

        /**
         * @return the section of that id, added after the others when there is none yet
         */
        public Section getSection(String id) {
            // This has the same get-or-create rule as getCategory: an id not found is added at the
            // end.
            for (Section section : sections) {
                if (Objects.equals(section.getId(), id)) {
                    return section;
                }
            }
            Section section = new Section(id);
            sections.add(section);
            return section;
        }
    }

    /**
     * A section of options within a group, holding its columns.
     */
    public static class Section implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private List<Column> columns = new ArrayList<>();

        public Section() {
        }

        public Section(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /** The columns, by number; an empty list for none. */
        public List<Column> getColumns() {
            return columns;
        }

        /**
         * @return the column of that number, put in its place among the others when there is none
         *         yet
         */
        public Column getColumn(int number) {
            // The column list is kept in ascending number order, and the early break depends on
            // that order. It holds only while columns are added through this method; getColumns
            // and setNumber can break it.
            int index = 0;
            for (Column column : columns) {
                if (column.getNumber() == number) {
                    return column;
                }
                // The first larger number marks the insertion point. For example, with columns [1,
                // 3, 4], asking for 2 stops at 3 with index 1 and gives [1, 2, 3, 4]. Asking for 5
                // runs to the end with index 3 and appends.
                if (column.getNumber() > number) {
                    break;
                }
                index++;
            }
            Column column = new Column(number);
            columns.add(index, column);
            return column;
        }
    }

    /**
     * A column of options within a section, holding its options in the order they were added.
     */
    public static class Column implements Serializable {

        private static final long serialVersionUID = 1L;

        private int number;
        private List<OptionView> options = new ArrayList<>();

        public Column() {
        }

        public Column(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /** The options, in the order they were added; an empty list for none. */
        public List<OptionView> getOptions() {
            return options;
        }

        /** Adds the option after the others. */
        public void addOption(OptionView option) {
            // Options are not checked for duplicates; adding the same option twice lists it twice.
            options.add(option);
        }
    }
}
