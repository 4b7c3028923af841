package com.ralrolia.telepathy.model;

public class VisitResponse {
}
