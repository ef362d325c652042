package com.calreren.sdk.jslite;

/**
 * Rules that only group other rules are final pass-throughs, so subclasses cannot override them
 * and only implement the visits that compute values. Statements, sequences, parentheses and
 * literal expressions pass through too, but a subclass may evaluate them itself.
 */
public abstract class JsLiteVisitor<T> extends JGOJSLiteParserBaseVisitor<T> implements JsLiteParseVisitor<T> {
    /**
     * Every pass-through returns visitChildren, which under ANTLR's default aggregation gives the
     * result of the last child visited.
     */
    @Override
    public final T visitRoot(JGOJSLiteParser.RootContext ctx) {
        // Visits the statement alone: visitChildren would end on EOF and give its null.
        return visit(ctx.expressionStatement());
    }

    @Override
    public T visitExpressionStatement(JGOJSLiteParser.ExpressionStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExpressionSequence(JGOJSLiteParser.ExpressionSequenceContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParenthesizedExpression(JGOJSLiteParser.ParenthesizedExpressionContext ctx) {
        // Visits the grouped expression alone: visitChildren would end on ')' and give its null.
        return visit(ctx.getChild(1));
    }

    @Override
    public T visitLiteralExpression(JGOJSLiteParser.LiteralExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitArguments(JGOJSLiteParser.ArgumentsContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public final T visitLiteral(JGOJSLiteParser.LiteralContext ctx) {
        return visitChildren(ctx);
    }
}
