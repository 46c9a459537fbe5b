// Stand-in for the platform's ValidationErrorType: what a validation error is about.
package com.pb.spectrum.platform.server.common.validation;

public enum ValidationErrorType {
    Dataflow, Stage, Channel, Column, Field, Report, Service, Processflow, Activity, Transition, Exception
}
