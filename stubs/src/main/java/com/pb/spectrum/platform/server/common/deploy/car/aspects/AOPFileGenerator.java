// Stand-in for the platform's AOPFileGenerator: the platform weaves aspects into archive classes;
// this server weaves none, so deployments are handed it and leave it unused.
package com.pb.spectrum.platform.server.common.deploy.car.aspects;

public class AOPFileGenerator {
}
