/*
 * Stand-in for SectionedRecyclerViewAdapter's section layouts
 * (io.github.luizgrp.sectionedrecyclerviewadapter), not served here: the item and header layouts
 * of one Section.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Only item and header layouts; the library's builder also takes footer, loading, failed and empty
 * layouts.
 */
public final class SectionParameters {
    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        public Builder itemResourceId(int resourceId) {
            itemResourceId = resourceId;
            return this;
        }

        public Builder headerResourceId(int resourceId) {
            headerResourceId = resourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
