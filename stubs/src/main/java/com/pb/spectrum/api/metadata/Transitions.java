// Stand-in for the platform's Transitions: builds graph paths such as
// label("A").outgoing("r").label("B").incoming("s").label("C"), whose path() is
// "A-[r]->B<-[s]-C".
package com.pb.spectrum.api.metadata;

public final class Transitions {

    private Transitions() {
    }

    public static RelationshipTransition label(String label) {
        return new RelationshipTransition(label, false);
    }

    /** An immutable path; each relationship step must be followed by the label it leads to. */
    public static final class RelationshipTransition {

        private final String path;
        private final boolean awaitingLabel;

        private RelationshipTransition(String path, boolean awaitingLabel) {
            this.path = path;
            this.awaitingLabel = awaitingLabel;
        }

        public RelationshipTransition outgoing(String relationshipType) {
            return step("-[" + relationshipType + "]->");
        }

        public RelationshipTransition incoming(String relationshipType) {
            return step("<-[" + relationshipType + "]-");
        }

        public RelationshipTransition label(String label) {
            if (!awaitingLabel) {
                throw new IllegalStateException("A label must follow a relationship: " + path);
            }
            return new RelationshipTransition(path + label, false);
        }

        public String path() {
            if (awaitingLabel) {
                throw new IllegalStateException("The path ends in a relationship: " + path);
            }
            return path;
        }

        private RelationshipTransition step(String relationship) {
            if (awaitingLabel) {
                throw new IllegalStateException("A label must follow a relationship: " + path);
            }
            return new RelationshipTransition(path + relationship, true);
        }
    }
}
