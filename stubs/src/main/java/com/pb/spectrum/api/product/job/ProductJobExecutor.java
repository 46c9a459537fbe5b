// Stand-in for the platform's executor of product jobs: component archive beans may look it up by its
// Platform.* name; nothing in this server calls it.
package com.pb.spectrum.api.product.job;

public class ProductJobExecutor {
}
