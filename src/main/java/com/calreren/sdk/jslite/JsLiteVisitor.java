package com.calreren.sdk.jslite;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Rules that only group other rules are final pass-throughs, so subclasses cannot override them
 * and only implement the visits that compute values.
 */
public abstract class JsLiteVisitor<T> extends AbstractParseTreeVisitor<T> implements JsLiteParseVisitor<T> {
    /**
     * Every pass-through returns visitChildren, which under ANTLR's default aggregation gives the
     * result of the last child visited.
     */
    @Override
    public final T visitProgram(JsLiteParser.ProgramContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitStatement(JsLiteParser.StatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitExpressionStatement(JsLiteParser.ExpressionStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitExpressionSequence(JsLiteParser.ExpressionSequenceContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitParenthesizedExpression(JsLiteParser.ParenthesizedExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitPrimaryExpression(JsLiteParser.PrimaryExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitLiteralExpression(JsLiteParser.LiteralExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitSingleExpression(JsLiteParser.SingleExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitArguments(JsLiteParser.ArgumentsContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitArgumentList(JsLiteParser.ArgumentListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitStatementList(JsLiteParser.StatementListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitBlock(JsLiteParser.BlockContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitLiteral(JsLiteParser.LiteralContext ctx) {
        return visitChildren(ctx);
    }
}
